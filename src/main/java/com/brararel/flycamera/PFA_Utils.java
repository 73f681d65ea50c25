/*
 * Holds app-wide state in public static fields that any screen can read or overwrite for as long
 * as the process lives, plus one helper that scales a bitmap to fit inside a box while keeping its
 * aspect ratio.
 */
package com.brararel.flycamera;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;

public class PFA_Utils {
	public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";
	public static String assets_frame;
	public static String asst_color_shader;
	public static String assets_frame_icon;
	public static String assets_frame_category;
	public static String assets_pic_drawer;

	public static String name;
	public static String quote;
	public static String camera;
	public static Bitmap bits;
	
	public static Bitmap send_bitmap;
	public static Boolean text_flag = false;
	public static Typeface typeface;
	public static Typeface font_style;
	
	public static Bitmap str;
	
	/***** for grading *****/
	public static boolean grad_flag = false;
	public static boolean cancel_grad_flag = false;
	public static Shader shader;
	public static int colorcode;
	
	public static Uri selectedImageUri;
	public static int cat_pos;

	/***
	 * Bitmap Resize: scales the photo to fit inside the given size,
	 * keeping its aspect ratio.
	 */
	public static Bitmap bitmapResize(Bitmap photo, int layoutwidth,
			int layoutheight) {
		int imagewidth = photo.getWidth();
		int imageheight = photo.getHeight();

		int newwidth, newheight = 0;
		// The longer side is fitted first, then the other side is checked against its limit; e.g.
		// 400x300 into 200x200 gives 200 by 200*300/400=150, and 300x600 into 200x200 gives
		// 200*300/600=100 by 200. Integer division truncates.
		if (imagewidth >= imageheight) {
			newwidth = layoutwidth;
			newheight = newwidth * imageheight / imagewidth;
			if (newheight > layoutheight) {
				newwidth = layoutheight * newwidth / newheight;
				newheight = layoutheight;
			}
		} else {
			newheight = layoutheight;
			newwidth = newheight * imagewidth / imageheight;
			if (newwidth > layoutwidth) {
				newheight = newheight * layoutwidth / newwidth;
				newwidth = layoutwidth;
			}
		}
		// A new scaled bitmap is returned; the input bitmap is left as it is.
		photo = Bitmap.createScaledBitmap(photo, newwidth, newheight, true);

		return photo;
	}
}
