package com.brararel.flycamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes picture files sampled down to a size that fits, and turns them upright from their EXIF
 * orientation.
 */
public class PFA_BitmapCompression {

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps the picture at least
	 * as large as the requested height and width.
	 */
	public static Bitmap decodeFile(File file, int requiredHeight, int requiredWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		int sampleSize = 1;
		// E.g. a picture 3000 wide and 4000 high, with 1000 high and 700 wide required: sample 4
		// gives 750 × 1000, 8 falls short, so 4 is used.
		while (options.outHeight / (sampleSize * 2) >= requiredHeight
				&& options.outWidth / (sampleSize * 2) >= requiredWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Only the three rotations turn the picture. Any other orientation, or EXIF that can't be
	 * read, returns the same bitmap.
	 */
	public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) {
		int degrees;
		try {
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return bitmap;
			}
		} catch (IOException e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps width and height; true filters the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
