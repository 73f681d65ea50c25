/*
 * Loads each bitmap in the "frame" asset folder into a grid. Tapping a frame stores its index in
 * the static Position and opens a dialog offering the camera or the gallery. Both routes end with
 * the image in the shared temp file mFileTemp. That file is decoded toward the display size,
 * passed through adjustImageOrientation, copied into a mutable ARGB_8888 bitmap and published
 * through the static imgebit and PFA_Utils.send_bitmap before the crop screen starts. Position,
 * mFileTemp and imgebit are public static, so they outlive this activity and are read without an
 * intent.
 */
package com.brararel.flycamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PFA_Select_theme extends Activity {

	GridView gv;
	/**
	 * Static, so it keeps its contents across activity instances; onCreate clears it before
	 * reloading so frames are not added twice.
	 */
	static List<Bitmap> list1 = new ArrayList<Bitmap>();
	/**
	 * Grid index of the frame tapped last; it is set on every tap, even if the user then closes
	 * the dialog without picking an image.
	 */
	public static int Position ;
	/**
	 * The camera writes its full capture here through EXTRA_OUTPUT, and a gallery pick is
	 * re-encoded here, so both result branches decode from this one file.
	 */
	public static File mFileTemp;	

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	public static final int RESULT_FROM_CAMERA = 9;
	private static final int PICK_GALLERY = 201;
	Bitmap bmp,bmp1;
	public static Bitmap imgebit;
	
	Dialog photo_art_dialog ;
	
	ImageView Back;
	RelativeLayout rel_title;
	
	int screenWidth,screenHeight;
		
	DisplayMetrics om;
	/**
	 * Display size measured in onCreate and passed to decodeFile for both result branches.
	 */
	int h, w;
	boolean visit_flag = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfa_select_theme);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		gv = (GridView)findViewById(R.id.grid_view);
		Back = (ImageView) findViewById(R.id.back);
		rel_title = (RelativeLayout) findViewById(R.id.rel_title);
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
	    screenWidth = metrics.widthPixels;
	    screenHeight = metrics.heightPixels;
	    
		om = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(om);
		h = om.heightPixels;
		w = om.widthPixels;
		
		// The temp file goes on external storage when it is mounted, otherwise into the app's
		// private files directory.
		String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), PFA_Utils.TEMP_PHOTO_FILE_NAME);
        } 
        else 
        {
            mFileTemp	 = new File(getFilesDir(), PFA_Utils.TEMP_PHOTO_FILE_NAME);
        }
        
		list1.clear();
		try{
			AssetManager assetManager = getAssets();
			// Names come back without the folder prefix, so each one is opened as "frame/" plus
			// the name. An exception on any file skips setAdapter, and the grid is then left
			// without an adapter.
			String[] files = assetManager.list("frame");
			for(int j = 0; j < files.length; j++)
			{
				String strImageName = files[j];
				InputStream istr = assetManager.open("frame/"+strImageName);
				// decodeStream returns null for data it cannot decode, and that null is still
				// added to the list.
				Bitmap bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				list1.add(bitmap);
				
			}
			gv.setAdapter(new PFA_Catagory_page_ImageAdapter(PFA_Select_theme.this, list1));
		}catch(Exception e)
		{
		}

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Position = position;
			
					// A new dialog is built on every tap, and its two rows get their listeners
					// after show().
					photo_art_dialog = new Dialog(PFA_Select_theme.this);
					photo_art_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					photo_art_dialog.setContentView(R.layout.pfa_image_option_layout);
					photo_art_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					LinearLayout linear_choose_from_camera = (LinearLayout) photo_art_dialog.findViewById(R.id.linear_choose_from_camera);
					LinearLayout linear_choose_from_gallery = (LinearLayout) photo_art_dialog.findViewById(R.id.linear_choose_from_gallery);
					
					photo_art_dialog.show();
					linear_choose_from_camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera saves to mFileTemp instead of returning the
						// image in the result Intent, which is why the camera branch never reads
						// data.
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
						startActivityForResult(i, RESULT_FROM_CAMERA);
					}
				});
				
				linear_choose_from_gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_GET_CONTENT with an image type returns the chosen item as a
						// content URI in data.getData().
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent,PICK_GALLERY);
					}
				});

				
			}
		});
		
		
		//back click event
		Back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result other than RESULT_OK, for example a cancel, matches neither branch and does
		// nothing.
		if (requestCode == RESULT_FROM_CAMERA && resultCode == Activity.RESULT_OK) 
		{
			bmp = PFA_BitmapCompression.decodeFile(mFileTemp, h , w ); 
			bmp = PFA_BitmapCompression.adjustImageOrientation(mFileTemp, bmp);
			// copy(..., true) yields a mutable bitmap, so later screens can draw on it.
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			imgebit = bmp;
			PFA_Utils.send_bitmap = PFA_Utils.bitmapResize(imgebit,imgebit.getWidth(), imgebit.getHeight());
			 
			Intent intent = new Intent(getApplicationContext(),PFA_Image_crop.class);			
			startActivity(intent);
		}
		else if (requestCode == PICK_GALLERY && resultCode == Activity.RESULT_OK) {

			Uri selectedImageUri = data.getData();
			try 
			{	
				// The picked image is decoded in full, then compressed as JPEG at quality 90 into
				// mFileTemp, so the rest of this branch matches the camera path; the finally
				// closes the file even if compress throws.
				InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
				Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				FileOutputStream fos = new FileOutputStream(mFileTemp);
				try {
					selectedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				
				
			} catch (Exception e) {
				// A pick that cannot be opened or decoded goes no further.
				e.printStackTrace();
				return;
			}
			// From here the steps are the same as in the camera branch.
			bmp = PFA_BitmapCompression.decodeFile(mFileTemp, h , w ); 
			bmp = PFA_BitmapCompression.adjustImageOrientation(mFileTemp, bmp);
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			imgebit = bmp;
			PFA_Utils.send_bitmap = PFA_Utils.bitmapResize(imgebit,imgebit.getWidth(), imgebit.getHeight());

			Intent intent = new Intent(getApplicationContext(),PFA_Image_crop.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
			finish();
		
	}
	
}
