/*
 * Rotates and crops a bitmap that another screen places in the static PFA_Utils.send_bitmap, then
 * passes the result on through PFA_Utils.bits to PFA_Set_ImageFrame. findById posts the
 * aspect-ratio setup and onCreate then posts the image, both after 200 ms on the main thread, so
 * they run in that order and after the screen size fields are filled. Both rotate buttons rotate
 * the untouched source bitmap by the shared photo_art_angle, so repeated taps never rotate an
 * already rotated copy. Done crops whatever bitmap is currently shown, while skip passes on the
 * unrotated source.
 */
package com.brararel.flycamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PFA_Image_crop extends Activity {
	CropImageView photo_art_cropImageView;
	Bitmap photo_art_bmp, photo_art_bmp1;
	ImageView photo_art_skipe, photo_art_imgdummy, photo_art_btnDone,
			photo_art_backdone, photo_art_btn_rotate_left,
			photo_art_btn_rotate_right;
	/**
	 * Rotation in degrees. The two handlers keep it between 0 and 360 in steps of 90.
	 */
	int photo_art_angle = 0, photo_art_screenWidth, photo_art_screenHeight;
	Boolean photo_art_isFromMain = false;
	private File photo_art_mFileTemp;
	Uri photo_art_selectedImageUri;
	String photo_art_ImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.pfa_image_crop);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findById();

		final DisplayMetrics displayMetrics = getApplicationContext()
				.getResources().getDisplayMetrics();
		photo_art_screenWidth = displayMetrics.widthPixels;
		photo_art_screenHeight = displayMetrics.heightPixels;

		// The bitmap must be set before this screen starts; the rotate handlers call getWidth on
		// it directly.
		photo_art_bmp = PFA_Utils.send_bitmap;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				photo_art_cropImageView.setImageBitmap(photo_art_bmp);
			}
		}, 200);

		photo_art_btn_rotate_left = (ImageView) findViewById(R.id.btn_rotate_left);
		photo_art_btn_rotate_right = (ImageView) findViewById(R.id.btn_rotate_right);

		photo_art_btn_rotate_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turning 0 into 360 keeps the angle from going negative: 0 becomes 360 and then
				// 270, after which the taps give 180, 90 and 0, and the next tap turns 360 into
				// 270 again.
				if (photo_art_angle == 0) {
					photo_art_angle = 360;
				}

				int w = photo_art_bmp.getWidth();
				int h = photo_art_bmp.getHeight();
				// The original bitmap is rotated by the accumulated angle
				Matrix mtx = new Matrix();
				photo_art_angle = photo_art_angle - 90;
				mtx.preRotate(photo_art_angle);

				// For 90 and 270 degrees the new bitmap comes out with width and height swapped;
				// for example, a 400x300 source becomes 300x400.
				Bitmap rotatedBMP = Bitmap.createBitmap(photo_art_bmp, 0, 0, w,
						h, mtx, true);

				photo_art_cropImageView.setImageBitmap(rotatedBMP);
			}
		});

		photo_art_btn_rotate_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This mirrors the left turn: 360 resets to 0 before adding, so the taps give 90,
				// 180, 270 and 360, and the next tap gives 90 again.
				if (photo_art_angle == 360) {
					photo_art_angle = 0;
				}

				int w = photo_art_bmp.getWidth();
				int h = photo_art_bmp.getHeight();
				// The original bitmap is rotated by the accumulated angle
				Matrix mtx = new Matrix();
				photo_art_angle = photo_art_angle + 90;
				mtx.preRotate(photo_art_angle);

				Bitmap rotatedBMP = Bitmap.createBitmap(photo_art_bmp, 0, 0, w,
						h, mtx, true);

				photo_art_cropImageView.setImageBitmap(rotatedBMP);
			}
		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * Loads the full-size bitmap behind a content URI through MediaStore. It throws
	 * FileNotFoundException or IOException if the URI cannot be opened or read.
	 */
	public Bitmap photo_art_useImage(Uri photo_art_selectedImageUri)
			throws FileNotFoundException, IOException {
		return MediaStore.Images.Media.getBitmap(
				getContentResolver(), photo_art_selectedImageUri);
	}

	@Override
	public void onBackPressed() {

		if (photo_art_isFromMain) {

			finish();

		} else {

			finish();

		}

	}

	void findById() {
		photo_art_cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		photo_art_imgdummy = (ImageView) findViewById(R.id.mydumy);
		// Free-form cropping: the user can drag the crop box to any shape.
		photo_art_cropImageView.setFixedAspectRatio(false);
		photo_art_skipe = (ImageView) findViewById(R.id.skip);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				photo_art_cropImageView.setAspectRatio(photo_art_screenWidth,
						photo_art_screenHeight);
			}
		}, 200);

		photo_art_btnDone = (ImageView) findViewById(R.id.img_ok);

		photo_art_backdone = (ImageView) findViewById(R.id.btnback);

		photo_art_backdone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		photo_art_skipe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The source bitmap is passed on as it is, so any rotation shown on screen is
				// dropped.
				PFA_Utils.bits = photo_art_bmp;
				Intent intent = new Intent(getApplicationContext(),
						PFA_Set_ImageFrame.class);
				// This screen is not finished, so back from the frame screen returns here.
				startActivity(intent);
			}
		});

		photo_art_btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The crop is taken from the bitmap the view currently shows, which is the rotated
				// copy if a rotate button was pressed.
				PFA_Utils.bits = photo_art_cropImageView.getCroppedImage();
				Intent intent = new Intent(getApplicationContext(),
						PFA_Set_ImageFrame.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Scales the image so that its longer side equals bitmapWidth and keeps the aspect ratio. For
	 * example, 400x200 with a target of 100 gives a ratio of 2 and a size of 100x50. 200x400 gives
	 * a ratio of 0.5, so the height becomes 100 and the width 50. A square image takes the else
	 * branch and becomes 100x100.
	 */
	public Bitmap getResizedBitmapp(Bitmap image, int bitmapWidth) {

		int width = image.getWidth();
		int height = image.getHeight();
		int newWidth;
		int newHeight;
		float bitmapRatio = (float) width / (float) height;
		if (bitmapRatio > 1) {
			newWidth = bitmapWidth;
			newHeight = (int) (newWidth / bitmapRatio);
		} else {
			newHeight = bitmapWidth;
			newWidth = (int) (newHeight * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);

	}
}
