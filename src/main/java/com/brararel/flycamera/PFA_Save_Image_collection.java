package com.brararel.flycamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the images saved in the external-storage folder named after the app, newest name first,
 * and opens one full-size when tapped.
 */
public class PFA_Save_Image_collection extends Activity {
	
	GridView Grid_list ;
	
	ImageView img,back,select,camera,btn;
	
	//Array files
	ArrayList<String> imgList;
	ArrayList<String> image_list=new ArrayList<String>();
	ArrayList<Bitmap> image_bitmap=new ArrayList<Bitmap>();
	File[] listFile;
	
	//Variable files
	Boolean rbool = true;
	private String applicationName;
	
	//Layout files
	RelativeLayout rl_header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfa_save_image_collection);
		applicationName = getResources().getString(R.string.app_name);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		back = (ImageView) findViewById(R.id.back);
		
		//Layout files
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		
		//click event
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				
				onBackPressed();
			}
		});
		
		
		Grid_list = (GridView) findViewById(R.id.gridView1);
		File file = new File(Environment.getExternalStorageDirectory(), applicationName);
		
		imgList = new ArrayList<String>();
		
		// A folder that cannot be listed counts as empty.
		if (file.isDirectory() && (listFile = file.listFiles()) != null) 
		{
			// Sorting ascending and walking the array backwards gives descending file-name order,
			// so names that grow over time appear newest first.
			Arrays.sort(listFile);
			for( int i=listFile.length-1; i>=0; i--)
			{
				imgList.add(listFile[i].getAbsolutePath());
			}
			
			// Every file is sampled down to no less than a grid cell, a third of the screen width;
			// decodeFile returns null for a file it cannot read, and that null still goes into the
			// list so positions stay aligned with imgList.
			int cell = getResources().getDisplayMetrics().widthPixels / 3;
			for (int i = 0; i < imgList.size(); i++)
			{
				File imgFile = new File(imgList.get(i));
				Bitmap myBitmap = PFA_BitmapCompression.decodeFile(imgFile, cell, cell);
				image_bitmap.add(myBitmap);

			}

			Grid_list.setAdapter(new PFA_ImageAdapter_collection(this,image_bitmap));
			Grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					
					Intent intent=new Intent(getApplicationContext(),PFA_Display_image_collection.class);
					// Position indexes imgList directly, which holds because both lists are filled
					// in the same order with one entry per file.
					intent.putExtra("image_path", imgList.get(position));
					startActivity(intent);
				}
			});
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Folder is empty", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	
	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent(getApplicationContext(),PFA_MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| 
		Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}
}
