/*
 * Shows the image whose file path arrives in the launching intent's "ImagePath" extra, and lets
 * the user share that file through a send chooser or delete it after confirming in a popup.
 * onCreate sets the ImagePath field before any click handler can run, and the share and delete
 * handlers both read it. Back goes to the collection screen as the root of a new task, while a
 * confirmed delete goes to the main screen; both finish this screen.
 */
package com.brararel.flycamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;

public class PFA_T_SaveImage extends Activity
{

	/**
	 * File path from the launching intent; it is both displayed and used to build the share Uri
	 * and the file to delete.
	 */
	String ImagePath;
	ImageView main_image, back;
	ImageButton share,iv_delete;
	Bitmap bmp,main,save_bmp;
	
	LinearLayout lay;

	String stpath;
	
	PopupWindow pwindo;
	ImageButton no,yes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfa_save_image);
		
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		lay=(LinearLayout)findViewById(R.id.lay);
		
		/* --------------- Main Image ------------------------ */
		main_image = (ImageView) findViewById(R.id.iv_main_image);
		/* --------------- Back ------------------------ */
		back = (ImageView) findViewById(R.id.iv_back);
		/** ---------------Share , Delete --------------------- **/
		share = (ImageButton) findViewById(R.id.iv_share);
		iv_delete = (ImageButton)findViewById(R.id.iv_delete);
		
		// The key must match the extra name used by the activity that starts this screen.
		ImagePath=getIntent().getStringExtra("ImagePath");
		
		
		bmp=BitmapFactory.decodeFile(ImagePath);
		// The decoded bitmap is replaced by a mutable ARGB_8888 copy, and that copy is what the
		// view shows.
		bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		main_image.setImageBitmap(bmp);

	
		

		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
		
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String appnameString = getResources().getString(R.string.app_name);

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
				
				// The share stream is a file Uri built from the same path that was decoded, not
				// from the displayed bitmap.
				Uri screenshotUri = Uri.fromFile(new File(ImagePath));

				sharingIntent.setType("image/jpg");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				startActivity(Intent.createChooser(sharingIntent, "Share Image"));
				
			}
		});
		
		iv_delete.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				popup();
					
			}
		});
		
	}
	
	protected void popup()
	   {
	    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View popupView = layoutInflater.inflate(R.layout.pfa_delete_popup, null);

	   
	    // The last argument makes the popup focusable, so it takes touches while shown; both sizes
	    // wrap the inflated layout.
	    pwindo = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		  
	   
	    // A background drawable is set so that outside touches, enabled two lines below, can close
	    // the popup.
	    pwindo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    pwindo.setContentView(popupView);
	    
	    pwindo.setOutsideTouchable(true);
	    // Centered over the root layout and shifted 40 pixels down from center.
	    pwindo.showAtLocation(lay, Gravity.CENTER, 0, 40);
	  
	    
	    
	    
	    yes=(ImageButton)popupView.findViewById(R.id.yes);
	    yes.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View arg0) {
				// The toast tells whether delete() removed the file.
				Toast.makeText(getApplicationContext(), new File(ImagePath).delete() ? "Delete Successfully.." : "Delete Failed..", Toast.LENGTH_SHORT).show();
				// The screen is finished once the main screen starts and the popup is dismissed.
				startActivity(new Intent(PFA_T_SaveImage.this,PFA_MainActivity.class));
				pwindo.dismiss();
				finish();
				
			}
		});
	    
	    no=(ImageButton)popupView.findViewById(R.id.no);
	    no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwindo.dismiss();
			}
		});
	   }

	/**
	 * Deletes each direct entry of a directory; list() gives null for a non-directory, so nothing
	 * happens then, and entries inside subdirectories are not visited.
	 */
	void delfile(File file){
		String[] myFiles;

		myFiles = file.list();
		if (myFiles != null) {

			for (String temp : myFiles) {

				File myFile = new File(file,temp);

				myFile.delete();

			}
		}

	}
	@Override 
	public void onBackPressed() {
		super.onBackPressed();
		Intent b1 = new Intent(getApplicationContext(), PFA_Save_Image_collection.class);
		// CLEAR_TASK with NEW_TASK starts the collection screen as the new root, so back from
		// there does not return here.
		b1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(b1);
		finish();
	}
}
