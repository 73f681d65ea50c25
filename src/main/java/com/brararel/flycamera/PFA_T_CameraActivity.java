/*
 * Runs a camera screen that previews over a background drawable chosen in preferences, captures
 * stills, and saves each one as a PNG with a media-store entry. A capture tap starts an AsyncTask
 * whose background step raises count and calls CaptureSnap. The JPEG callback decodes and rotates
 * the picture into the image view, save() writes rl_main's drawing cache to a file and adds its
 * path to strlist, and reSetCamera then restarts the preview. The surface callbacks own the
 * camera: surfaceCreated opens it, surfaceChanged starts the preview and surfaceDestroyed releases
 * it. The collected paths go to the erase or main activity under the "PicList" extra.
 */
package com.brararel.flycamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own touch, surface and click listener, so every registered view and the preview
 * surface report back into this single instance and its shared fields.
 */
@SuppressLint("NewApi")
public class PFA_T_CameraActivity extends Activity implements OnTouchListener,SurfaceHolder.Callback,OnClickListener
{
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Camera mCamera;
	ImageView iv;
	Canvas canvas;
	FrameLayout rl;
	/**
	 * bmp holds the scaled drawing cache made in save() and resultbitmap the composed output;
	 * onPause recycles both.
	 */
	Bitmap resultbitmap,bmp;
	private Dialog builder;
	RelativeLayout rl_main,Rl_autofocus;
	SharedPreferences.Editor edit;
	ImageButton capture,tb,btn_back,btn_clone_2;
	Button recap,save,btn_clone_3,extra;
	List<Size> sizeList;
	/**
	 * Outfile is the PNG that save() last wrote, inside myDir.
	 */
	File Outfile,myDir,mFileTemp; 
	String name,fname,path,PackageName,photoTemp;
	Handler handler;
	Runnable runabletimer;
	/**
	 * Sample size 2 decodes at half width and half height, so a 4000x3000 JPEG becomes 2000x1500.
	 */
	BitmapFactory.Options opts;
	/**
	 * count is the number of captures started; it is bumped before each capture, taken back when
	 * save() fails, and drives which buttons are enabled in save() and where the handler in
	 * onClick navigates.
	 */
	int camId,count=0,count_time = 0,displayWidth,displayHeight,width,height,currentPictureID = 0,cameraCount;
	/**
	 * Finger angle in degrees when the second pointer went down; each move rotates by the
	 * difference from it.
	 */
	float lastRotation = 0;
	PowerManager.WakeLock mWakeLock;
	MediaPlayer mp;    
	SharedPreferences prefs;
	String mImagesPath;
	Size size;
	LinearLayout llmain;
	CountDownTimer CDT;
	Timer timer;
	TimerTask tt;
	Thread thread_captured;
	/**
	 * flag picks the camera for the next surfaceCreated: true opens camera 0 and false opens
	 * camera 1 when two cameras exist. It is flipped on open and in onPause.
	 */
	boolean isfrontcamera,alreadyCaptured,flag=true,isTimerOn=false,ispopshow=false;
	boolean state=true,v_flag=true;
	/**
	 * Gesture modes for onTouch; only ZOOM changes behaviour, and DRAG and NONE both let a move
	 * translate the image.
	 */
	static final int NONE = 5,DRAG = 6,ZOOM = 7;
	/**
	 * Pointer coordinates saved at the second finger's down; onTouch rotates only while this is
	 * non-null.
	 */
	float [] lastEvent = null;
	/**
	 * matrix is the image view's touch transform, matrix1 rotates a captured picture and is reset
	 * after use, and savedMatrix is the snapshot each move starts over from.
	 */
	Matrix matrix=new Matrix(),matrix1=new Matrix(),savedMatrix=new Matrix();
	PointF mid = new PointF();
	PointF start = new PointF();
	int mode=DRAG;
	/**
	 * oldDist is the finger spacing when the zoom began, and each zoom scale is measured against
	 * it.
	 */
	private float oldDist = 1f,newRot = 0; 
	int pictureTimer = 0;
	int picturesToTake=1;
	boolean previewing=false;
	MediaPlayer.OnCompletionListener releaseMediaPlayerFunction = new ReleaseCompletionListener();
	/**
	 * Releases a MediaPlayer once playback completes, so a finished player does not stay
	 * allocated.
	 */
	class ReleaseCompletionListener implements MediaPlayer.OnCompletionListener 
	{
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Besides the platform's call, the switch-camera button also calls this method with null,
		// which inflates the layout again and rebuilds every view reference below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfa_activity_camera);
		getWindow().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		if(!ispopshow)
		{
			// ispopshow is set inside InstructionDialog, so the instruction popup opens once per
			// instance even when onCreate runs again from the switch-camera button.
			InstructionDialog();
		}
		llmain=(LinearLayout)findViewById(R.id.llmain);
		PackageName=getResources().getString(R.string.app_name);


		alreadyCaptured = false;
		// With two or more cameras isfrontcamera is set, which enables the switch button and the
		// alternating open in surfaceCreated.
		cameraCount = Camera.getNumberOfCameras();
		Log.d("Bitmap","Camera count: "+cameraCount);
		if(cameraCount<2)
			isfrontcamera=false;
		else
			isfrontcamera=true;

		opts= new BitmapFactory.Options();
		opts.inSampleSize=2;

		Log.v("create", "in create");
		
		capture=(ImageButton)findViewById(R.id.capture);
		capture.setOnClickListener(this);
		capture.setAlpha(1f);
		capture.setEnabled(true);

		tb=(ImageButton)findViewById(R.id.revers);
		tb.setOnClickListener(this);

		rl_main=(RelativeLayout)findViewById(R.id.rl_sub_main);
		prefs =PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit();
		rl=(FrameLayout)findViewById(R.id.rl);


		surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);

		// save() reads the drawing cache of rl_main, not of this view.
		surfaceView.setDrawingCacheEnabled(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		DisplayMetrics met=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(met);

		// Takes a fixed 150 pixels off the height, so a 1920-pixel-tall display yields 1770;
		// surfaceCreated compares picture height against this value.
		displayHeight = met.heightPixels - 150;
		displayWidth = met.widthPixels;
		
		btn_clone_2 = (ImageButton) findViewById(R.id.btn_clone_2);
		btn_clone_2.setOnClickListener(this);
		
		btn_clone_3 = (Button) findViewById(R.id.btn_clone_3);
		btn_clone_3.setOnClickListener(this);
		btn_clone_3.setVisibility(View.GONE);
		
		iv = (ImageView)findViewById(R.id.image);
		iv.setScaleType(ScaleType.FIT_XY);
		btn_clone_2.setEnabled(false);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		// Both clone buttons start dimmed and disabled; save() enables one of them depending on
		// count.
		if(count == 0)
		{
			btn_clone_2.setAlpha(0.3f);
			btn_clone_3.setAlpha(0.3f);
			btn_clone_2.setEnabled(false);
			btn_clone_3.setEnabled(false);
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreateere(Bundle savedInstanceState) 
	{
		
		Log.d("abc", "onCraeteere ma aav u");
		
		alreadyCaptured = false;
		cameraCount = Camera.getNumberOfCameras();
		Log.d("Bitmap","Camera count: "+cameraCount);
		if(cameraCount<2)
			isfrontcamera=false;
		else
			isfrontcamera=true;

		opts= new BitmapFactory.Options();
		opts.inSampleSize=2;

		capture=(ImageButton)findViewById(R.id.capture);
		capture.setOnClickListener(this);
		capture.setAlpha(1f);
		capture.setEnabled(true);

		
		tb=(ImageButton)findViewById(R.id.revers);
		tb.setOnClickListener(this);

		rl_main=(RelativeLayout)findViewById(R.id.rl_sub_main);
		prefs =PreferenceManager.getDefaultSharedPreferences(this);
		rl=(FrameLayout)findViewById(R.id.rl);


		surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);

		surfaceView.setDrawingCacheEnabled(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		DisplayMetrics met=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(met);

		displayHeight = met.heightPixels - 150;
		displayWidth = met.widthPixels;
		
		iv = (ImageView)findViewById(R.id.image);
		iv.setOnTouchListener(this);
		
		rl.setOnTouchListener(this);
			
		btn_clone_2 = (ImageButton) findViewById(R.id.btn_clone_2);
		btn_clone_2.setOnClickListener(this);
		
		btn_clone_3 = (Button) findViewById(R.id.btn_clone_3);
		btn_clone_3.setOnClickListener(this);
		btn_clone_3.setVisibility(View.GONE);
		
		btn_clone_2.setEnabled(false);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		if(count == 0)
		{
			btn_clone_2.setAlpha(0.3f);
			btn_clone_3.setAlpha(0.3f);
			btn_clone_2.setEnabled(false);
			btn_clone_3.setEnabled(false);
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			// setImageMatrix takes effect only with the MATRIX scale type, so the switch happens
			// when a touch begins.
			iv.setScaleType(ScaleType.MATRIX);
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a zoom: the spacing, the midpoint and the starting angle all
			// become references for later moves.
			oldDist = spacing(event);
			savedMatrix.set(matrix);
			midPoint(mid, event);
			mode = ZOOM;
			lastEvent = new float[4];
			lastEvent[0] = event.getX(0);
			lastEvent[1] = event.getX(1);
			lastEvent[2] = event.getY(0);
			lastEvent[3] = event.getY(1);
			lastRotation = rotation(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// Two-finger zoom and rotate; any other move drags the image
			if(mode == ZOOM && event.getPointerCount() == 2)
			{
				float newDist = spacing(event);
				matrix.set(savedMatrix);
				if (newDist > 10f)
				{
					// The scale is the ratio of the current spacing to the starting spacing:
					// fingers moving from 100 to 150 pixels apart give 1.5 around the midpoint.
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
				if (lastEvent != null)
				{
					newRot = rotation(event);
					// Rotates about the view's centre, not the finger midpoint, and break skips
					// the translation below so the zoom result is kept.
					matrix.postRotate(newRot - lastRotation, iv.getMeasuredWidth() / 2, iv.getMeasuredHeight() / 2);
					break;
				}
			}
			// Any move that is not a two-finger zoom, including one after a finger lifts and mode
			// becomes NONE, translates by the offset from the first touch point.
			matrix.set(savedMatrix);
			matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			break;
		}
		view.setImageMatrix(matrix);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Distance between the first two pointers: points (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * Writes the average of the first two pointers into point, which is reused so no object is
	 * allocated per event.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * Angle of the line from pointer 1 to pointer 0 in degrees, in the range -180 to 180; dx 0 and
	 * dy 10 give 90.
	 */
	private float rotation(MotionEvent event) 
	{
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		if (previewing)
		{
			Log.d("Bitmap", "stop preview.");
			mCamera.stopPreview();
			previewing = false;
		}
		if (mCamera != null)
		{
			try
			{
				Log.d("Bitmap", "camera not null");
				mCamera.setPreviewDisplay(surfaceHolder);
				mCamera.startPreview();
				Log.d("Bitmap", "Start preview.");
				previewing = true;
			}
			catch (IOException e) 
			{
				Log.d("Bitmap", "Camera exception");
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void surfaceCreated(SurfaceHolder sHolder) 
	{
		// name comes from preferences in onResume and is looked up as a drawable in this package.
		rl.setBackgroundResource(getResources().getIdentifier(name, "drawable", getPackageName()));

		if(!isfrontcamera)
		{
			// With fewer than two cameras the no-argument open takes the first back-facing camera,
			// recorded as camId 0.
			mCamera = Camera.open();
			camId=0;
		}
		else if(flag)
		{
			camId=0;
			mCamera = Camera.open(camId);
			flag = false;
		}
		else
		{
			camId=1;

			mCamera = Camera.open(camId);
			flag = true;
		}
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Rotation 0 is the display's natural orientation; every other rotation takes the second
		// branch.
		int rotation=manager.getDefaultDisplay().getOrientation();

		if(rotation == 0)
		{
			Log.d("Bitmap","orio:==Landscapeeed");
			Camera.Parameters p=mCamera.getParameters();

			int phei=p.getPictureSize().height;
			int pwi=p.getPictureSize().width;

			Log.d("Bitmap","mool height"+displayHeight+" mool width: "+displayWidth);
			Log.d("Bitmap","pic height"+phei+" Pic width: "+pwi);
			Log.d("Bitmap","preview height"+p.getPreviewSize().height+" Preview width: "+p.getPreviewSize().width);
			int   max   =   0;
			int index=0;
			sizeList = p.getSupportedPictureSizes();
			// Picks the supported picture size with the largest area, keeping the first on ties:
			// 4000x3000 (12,000,000) wins over 1920x1080.
			for (int i = 0; i < sizeList.size(); i++) 
			{
				Camera.Size   s   =   sizeList.get(i);
				int   size   =   s.height*s.width;
				if   (   size   >   max)
				{
					index   =   i;
					max   =   size;
				}
			}
			int   resolutionWidth   =   sizeList.get(index).width;

			int   resolutionHeight   =   sizeList.get(index).height;


			p.setPictureSize(resolutionWidth, resolutionHeight);		
			// When the current picture height exceeds the usable screen height, the preview size
			// is the largest supported one within the surface height and the screen width.
			if(phei>displayHeight)
			{
				Camera.Size fit = null;
				for (Camera.Size s : p.getSupportedPreviewSizes())
				{
					// Width is checked against the surface height and height against the screen
					// width because the preview is turned 90 degrees below.
					if (s.width <= surfaceView.getHeight() && s.height <= displayWidth && (fit == null || s.width * s.height > fit.width * fit.height))
						fit = s;
				}
				if (fit != null)
					p.setPreviewSize(fit.width, fit.height);
				p.setPictureSize(resolutionWidth, resolutionHeight);
			}



			// Turns the preview 90 degrees clockwise to match the portrait layout.
			mCamera.setDisplayOrientation(90);

			// None of the changes to p reach the camera until this call.
			mCamera.setParameters(p);
		}
		else
		{
			Log.d("Bitmap","orio:==Portraitted");
			Camera.Parameters p=mCamera.getParameters();
			// 100 is the highest JPEG quality the camera accepts.
			p.setJpegQuality(100);
			// This branch reads the size field, which keeps the current picture size.
			size = p.getPictureSize();
			p.setPictureSize(size.width, size.height);
			Log.d("Bitmap","Picture sizesize_width" +size.width+"size_height"+ size.width);
			mCamera.setDisplayOrientation(0);
			mCamera.setParameters(p);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sHolder) 
	{
		mCamera.stopPreview() ;
		Log.d("Bitmap","stop preview.");
		mCamera.release();
		mCamera = null;
		previewing = false;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			onBackPressed();
			break;
			
		case R.id.btn_clone_2:
			btn_clone_3.setVisibility(View.GONE);
			// Hides the other clone button, then the task hands strlist to the erase activity.
			new CloneTwoTask().execute();
			break;
			
		case R.id.btn_clone_3:
			btn_clone_2.setVisibility(View.GONE);
			// Hides the other clone button, then the task hands strlist to the main activity.
			new CloneThreeTask().execute();
			break;
			
		case R.id.capture:
		
			try
			{
				isTimerOn=false;
				capture.setEnabled(true);
				capture.setAlpha(1f);
				
				new AsyncTask<Void, Void, Void>()
				{
					
					ProgressDialog pd;
					@Override
					protected void onPreExecute() 
					{
						pd = new ProgressDialog(PFA_T_CameraActivity.this);
						pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
						pd.setInverseBackgroundForced(true);
						pd.setMessage("Progress......");
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						
						super.onPreExecute();
					}
					@Override
					protected Void doInBackground(Void... params)
					{
						// count is only raised here and only while below 2, so at most two
						// captures are started; later taps just show the dialog.
						if(count<2)
						{
							count++;
							CaptureSnap();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) 
					{
						capture.setEnabled(false);
						capture.setAlpha(0.3f);
						// strlist gains a path only in save(), called from the picture callback,
						// so after 5000 ms the erase activity gets the paths saved by then; the
						// dialog closes either way.
						new PendingMessageHandler().sendMessageDelayed(new Message(), 5000);
					}
					
					class PendingMessageHandler extends Handler
					{
						@Override
						public void handleMessage(Message message)
						{
							if(count == 2)
							{
								Intent itt = new Intent(PFA_T_CameraActivity.this, PFA_T_EraseActivity.class);
								itt.putStringArrayListExtra("PicList",strlist);
								itt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(itt);
							}
							pd.dismiss();
						}
					}
				}.execute();	
			}catch(Exception e){}
			break;

		case R.id.revers:
			if(isfrontcamera)
			{
				// Runs onCreate again with no saved state, inflating a fresh layout; the new
				// surface's surfaceCreated opens the camera that flag selects.
				onCreate(null);
			}
			else
			{
				Toast.makeText(this, "Front Camera Not Detected.",
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}


	private void CaptureSnap()
	{	
		// If a still is already showing this only returns to the live preview, and no picture is
		// taken.
		if (alreadyCaptured) 
		{
			reSetCamera();
		} 
		else
		{
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			mCamera.takePicture(null, null, new PictureCallback() 
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera) 
				{
					// An empty picture restarts this screen.
					if (data.length == 0)
					{
						finish();
						startActivity(new Intent(PFA_T_CameraActivity.this, PFA_T_CameraActivity.class));
						return;
					}

					surfaceView.setVisibility(View.INVISIBLE);

					iv.setScaleType(ScaleType.FIT_XY);

					// Decodes at half size through opts to keep the bitmap small.
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts); 	
					// Camera 0 is rotated 90 degrees; camera 1 is flipped vertically and then
					// turned 270 degrees. Either way a 2000x1500 decode becomes 1500x2000.
					if (camId == 0) 
					{
						matrix1.postRotate(90);
					}
					else 
					{
						matrix1.preScale(1, -1);
						matrix1.postRotate(270);
					}
					int wi=bmp.getWidth();
					int he=bmp.getHeight();

					Log.d("Bitmap", "Bitmap width: "+wi+" Height: "+he);
					Log.d("Bitmap", "width: "+displayWidth+" Height: "+displayHeight);

					Bitmap rotatedBitmap = Bitmap.createBitmap(bmp,0,0,wi,he,matrix1, true);
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(rotatedBitmap);

					// Resetting matrix1 stops the next capture from stacking its rotation on this
					// one, such as 90 plus 90.
					matrix1.reset();
					alreadyCaptured=true;
					capture.setEnabled(false);	
					capture.setAlpha(0.3f);
					rl_main.setDrawingCacheEnabled(true);

					// save() must run before reSetCamera, because it captures rl_main while the
					// image view still shows this picture, and reSetCamera hides it.
					save();
					reSetCamera();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request code 1 with RESULT_OK. It loads the picked gallery image at
		// half size, scaled to the preview area.
		if((requestCode== 1) && (resultCode == RESULT_OK) && (data!=null))
		{
			String [] filecolumnPath  =  {MediaStore.MediaColumns.DATA};
			// Reads the file path from the DATA column of the first row of the returned URI.
			Cursor c = getContentResolver().query(data.getData(),filecolumnPath, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filecolumnPath[0]);
			path = c.getString(columnIndex);
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			// Scales to the screen width and the surface height, and the MATRIX scale type lets
			// touch moves act on it.
			Bitmap bm = Bitmap.createScaledBitmap(bitmap, displayWidth, surfaceView.getHeight(), true);
			iv.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.INVISIBLE);
			iv.setScaleType(ScaleType.MATRIX);
			iv.setImageBitmap(bm);
		}
	}

	@SuppressLint("NewApi")
	private void reSetCamera() 
	{
		capture.setAlpha(1f);
		capture.setEnabled(true);

		Log.d("Bitmap","elseeeeeee");
		surfaceView.setVisibility(View.VISIBLE);
		mCamera.startPreview();
		iv.setVisibility(View.INVISIBLE);
		Log.d("main", "bitmapTemp");
		alreadyCaptured = false;
	}

	@SuppressLint("NewApi")
	private void refreshGallery(File file) 
	{
		capture.setAlpha(0.3f);
		capture.setEnabled(false);
		
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Absolute paths of the PNGs save() wrote, in capture order, passed on as "PicList".
	 */
	ArrayList<String> strlist = new ArrayList<String>();
	@SuppressLint("NewApi")
	private  void save() 
	{
		capture.setAlpha(0.3f);
		capture.setEnabled(false);
		
		// The drawing cache is scaled without filtering to the screen width and the surface
		// height.
		bmp = Bitmap.createScaledBitmap(rl_main.getDrawingCache(), displayWidth,surfaceView.getHeight(), false);

		myDir = new File(Environment.getExternalStorageDirectory().toString() 
                + "/"+"tempclone");    
		myDir.mkdirs();
		// A random number from 0 to 999 names the file, and an existing file of that name is
		// deleted, so two saves that draw 42 both write Image-42.png.
		fname = "Image-"+ (new Random().nextInt(1000)) +".png";
		Outfile = new File(myDir, fname);
		if (Outfile.exists()) 
			Outfile.delete(); 
		try 
		{


			// The output is filled light gray and then bmp is drawn at the origin, so gray shows
			// wherever bmp has transparency.
			resultbitmap=Bitmap.createBitmap(displayWidth, surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
			canvas=new Canvas(resultbitmap);
			// Moves the touch matrix 20 pixels down; nothing here draws with it, and it reaches
			// the image view at the next touch event.
			matrix.postTranslate(0,20);
			canvas.drawColor(Color.LTGRAY);
			canvas.drawBitmap(bmp,0,0, null);


			FileOutputStream out = new FileOutputStream(Outfile);
			try
			{
				// PNG is lossless, so the quality 100 has no effect; the finally block closes the
				// stream even if compress throws.
				resultbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
			finally
			{
				out.close();
			}

			ContentValues image = new ContentValues();
			image.put(Images.Media.TITLE, "Grouper");
			image.put(Images.Media.DISPLAY_NAME, fname);
			image.put(Images.Media.DESCRIPTION, "App Image");
			image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
			image.put(Images.Media.MIME_TYPE, "image/png");
			image.put(Images.Media.ORIENTATION, 0);
			File parent=Outfile.getParentFile();
			String path = parent.toString().toLowerCase();
			String name = parent.getName().toLowerCase();
			// The bucket id is the hash of the lower-cased folder path and the bucket name its
			// lower-cased folder name.
			image.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
			image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
			image.put("_size", Outfile.length());
			image.put("_data", Outfile.getAbsolutePath());
			getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, image);

			// Frees the drawing cache; onPictureTaken enables it again before the next save.
			rl_main.setDrawingCacheEnabled(false);
			refreshGallery(Outfile);
			
			// The path is added only after the write and the media-store insert both succeed.
			strlist.add(Outfile.getAbsolutePath());
			
			// count 1 dims both clone buttons, 2 enables only the second, 3 only the third, and 4
			// cancels the timer and moves to the main activity.
			if(count == 1)
			{
				btn_clone_2.setAlpha(0.3f);
				btn_clone_3.setAlpha(0.3f);
				btn_clone_2.setEnabled(false);
				btn_clone_3.setEnabled(false);
				
			} else if(count == 2)
			{
				isTimerOn=false;
				btn_clone_2.setAlpha(1f);
				btn_clone_2.setEnabled(true);
				
				btn_clone_2.setVisibility(View.VISIBLE);
				btn_clone_3.setVisibility(View.GONE);
				
				btn_clone_3.setEnabled(false);
				btn_clone_3.setAlpha(0.3f);
			} else if(count == 3)
			{
				isTimerOn=false;
				btn_clone_2.setAlpha(0.3f);
				btn_clone_2.setEnabled(false);
				btn_clone_2.setVisibility(View.GONE);
				
				btn_clone_3.setEnabled(true);
				btn_clone_3.setAlpha(1f);
				btn_clone_3.setVisibility(View.VISIBLE);
			}
			else if(count==4)
			{
				if(CDT!=null)
					CDT.cancel();
				isTimerOn=false;
				btn_clone_2.setEnabled(false);
				btn_clone_2.setAlpha(0.3f);
			
				btn_clone_3.setEnabled(false);
				btn_clone_3.setAlpha(0.3f);
				
				// The background step is empty, so this shows the progress layout and then opens
				// the main activity with strlist from onPostExecute.
				new AsyncTask<Void, Void, Void>()
				{
					
					ProgressDialog pd;
					@Override
					protected void onPreExecute()
					{
						pd = new ProgressDialog(PFA_T_CameraActivity.this);
						View v = getLayoutInflater().inflate(R.layout.pfa_progress_dialog, null);
						pd.show();
						pd.setContentView(v);
						pd.setCancelable(false);
						
					}
					@Override
					protected Void doInBackground(Void... params)
					{
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) 
					{
						Intent itty = new Intent(PFA_T_CameraActivity.this,PFA_MainActivity.class);
						itty.putStringArrayListExtra("PicList", strlist);
						itty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(itty);
						pd.dismiss();
					}
				}.execute();
			}
		}
		catch (Exception e)
		{
			// The shot is not in strlist, so it is not counted either.
			count--;
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() 
	{
		isTimerOn=false;
		previewing=false;
		if(CDT!=null)
			CDT.cancel();
		if (mp != null)
		{
			mp.release();
			mp = null;
		}
		if(count<5)
		{
			Intent bstart=new Intent(this,PFA_MainActivity.class);			
			bstart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
			startActivity(bstart);
			capture.setAlpha(0.3f);
			capture.setEnabled(false);
		}

		Intent backstart=new Intent(this,PFA_MainActivity.class);			
		backstart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
		startActivity(backstart);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		flag = !flag;
		capture.setAlpha(0.3f);
		capture.setEnabled(false);

		// Releases the wake lock that onResume acquired; every resume creates a new one.
		mWakeLock.release();

		if (bmp!=null) 
			bmp.recycle();

		if (resultbitmap!=null)
			resultbitmap.recycle();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("Bitmap","onresume");

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();

		if(rl!=null)
		{
			name = prefs.getString("name","s0");
			Log.d("Bitmap","rl enteredddd................");		
			rl.setBackgroundResource(getResources().getIdentifier(name, "drawable", getPackageName()));
			Log.d("Bitmap","bg set");
		}
	}

	private void InstructionDialog() 
	{
		ispopshow=true;
		builder = new Dialog(this);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.pfa_instruction_popup);

		final ImageView img = (ImageView)builder.findViewById(R.id.img);
		img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.stap1));
		ImageButton nextt=(ImageButton)builder.findViewById(R.id.next);
		nextt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		    		
				if(count_time==0)
				{
					count_time++;
					img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.step2));	  
				}  
				else
				{
					builder.dismiss();
				}
			}
		});

		builder.setCancelable(false);
		builder.show();    
	}
	
	/**
	 * Shows a non-cancellable progress dialog, does no background work, then opens the erase
	 * activity with strlist and a cleared task.
	 */
	class CloneTwoTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(PFA_T_CameraActivity.this);
			pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
			pd.setInverseBackgroundForced(true);
			pd.setMessage("Progress......");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			Intent itt = new Intent(PFA_T_CameraActivity.this, PFA_T_EraseActivity.class);
			itt.putStringArrayListExtra("PicList",strlist);
			itt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(itt);
			pd.dismiss();
		}
	}
	/**
	 * Same flow as CloneTwoTask, but it opens the main activity with strlist.
	 */
	class CloneThreeTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(PFA_T_CameraActivity.this);
			pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
			pd.setInverseBackgroundForced(true);
			pd.setMessage("Progress......");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected Void doInBackground(Void... params)
		{				
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Intent it = new Intent(PFA_T_CameraActivity.this,PFA_MainActivity.class);
			it.putStringArrayListExtra("PicList",strlist);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
			pd.dismiss();
		}
	}
}
