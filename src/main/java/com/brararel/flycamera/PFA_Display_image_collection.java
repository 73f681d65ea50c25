/*
 * Shows one saved image, whose path comes in the "image_path" extra, and lets the user share it,
 * delete it or leave the screen. The share and delete handlers both work from filepath2. Delete
 * opens a confirmation dialog that is built once in onCreate. Its yes button removes the file and
 * then leaves through onBackPressed. That method restarts PFA_Save_Image_collection instead of
 * returning to whatever screen was below, so back, delete and the back button all end on the
 * collection list. Home instead finishes and opens PFA_MainActivity.
 */
package com.brararel.flycamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class PFA_Display_image_collection extends Activity {

	Bitmap selectedphoto, someBitmap;
	RelativeLayout btn_title, delete, share, btn_yes, btn_no,more;
	ImageView back, img_home;
	WebView webviewActionView;
	int pos;
	String applicationName;
	File file,outputFile;
	Bitmap save_file;
	boolean bool = false;
	TextView alert_msg, txt_title;
	LinearLayout rel_bottombar;
	RelativeLayout rel_title;
	PopupWindow pwindow;
	String path;
	Dialog alert_dialog;
	private File mGalleryFolder;
	private static String FOLDER_NAME = "";
	String filepath2;
	File share_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pfa_display_image_collection);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		txt_title = (TextView) findViewById(R.id.textView1);

		img_home = (ImageView) findViewById(R.id.img_home);
		rel_bottombar = (LinearLayout) findViewById(R.id.rel_bottombar);
		rel_title = (RelativeLayout) findViewById(R.id.rel_title);

		// The dialog is created and wired once here and is only shown or dismissed afterwards, so
		// every delete tap reuses the same yes and no handlers.
		alert_dialog = new Dialog(PFA_Display_image_collection.this);
		alert_dialog.setContentView(R.layout.pfa_alert_dialog);
		alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btn_title = (RelativeLayout) alert_dialog
				.findViewById(R.id.alert_title);
		btn_yes = (RelativeLayout) alert_dialog.findViewById(R.id.alert_yes);
		btn_no = (RelativeLayout) alert_dialog.findViewById(R.id.alert_no);
		alert_msg = (TextView) alert_dialog.findViewById(R.id.txt_msg);

		alert_msg.setText(" Are you sure you want delete this file ?");
		applicationName = getResources().getString(R.string.app_name);

		delete = (RelativeLayout) findViewById(R.id.img_delete);
		share = (RelativeLayout) findViewById(R.id.img_share);
		ImageView imageView = (ImageView) findViewById(R.id.imgView);

		Intent i = getIntent();
		// The extra must be present: a null filepath2 makes new File(filepath2) below throw
		// NullPointerException before anything is shown.
		filepath2 = i.getStringExtra("image_path");

		File imgFile = new File(filepath2);
		 
		// decodeFile returns null for a missing or undecodable file, and the ImageView then stays
		// empty rather than failing.
		Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		imageView.setImageBitmap(myBitmap);
		share_file=new File(filepath2);

		back = (ImageView) findViewById(R.id.btnback);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
					alert_dialog.show();
				
			}
		});
		
		share.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				{
					
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.app_name));
					// The stream is a file URI for the same path that is shown, so the shared
					// image is the file on disk and not the decoded bitmap.
					Uri bmpUri = Uri.fromFile(share_file);
					
					sendIntent.putExtra(
							Intent.EXTRA_TEXT,
							"Get "
									+ getString(R.string.app_name)
									+ " aplication from here http://play.google.com/store/apps/details?id="
									+ getPackageName());
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.setType("image/*");
					sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					startActivity(Intent.createChooser(sendIntent,
							"Share image"));
				}
				

			}
		});

		
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		img_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PFA_MainActivity.class);
				finish();
				startActivity(intent);

			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File fdelete = new File(filepath2);
				// The return value of delete() is ignored; the toast below checks exists() again
				// to decide which message to show.
				if (fdelete.exists()) {
					fdelete.delete();
					
				}
				// The toast tells whether the file is gone.
				Toast.makeText(getApplicationContext(),
						fdelete.exists() ? "Image Not Deleted" : "Image Deleted Successfully", Toast.LENGTH_SHORT)
						.show();
				// Leaving through onBackPressed reopens the collection screen, which then reflects
				// the deletion; the dialog is closed first.
				alert_dialog.dismiss();
				onBackPressed();

			}
		});

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert_dialog.dismiss();
			}
		});

	}

	
    
    private void scanFile(String path) {
 
        MediaScannerConnection.scanFile(PFA_Display_image_collection.this,
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    	
                    }
                });
    }
    
    private void refreshPic(String path){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

	
	
	
	@Override
	public void onBackPressed() {
		// These flags clear the back stack down to the collection screen, so back from here never
		// returns to an older copy of this viewer.
		Intent i = new Intent(getApplicationContext(),
				PFA_Save_Image_collection.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();

	}
}
