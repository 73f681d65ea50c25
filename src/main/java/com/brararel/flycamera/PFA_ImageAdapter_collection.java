package com.brararel.flycamera;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Grid of the saved pictures; each cell shows one decoded picture.
 */
public class PFA_ImageAdapter_collection extends PFA_Catagory_page_ImageAdapter {

	/**
	 * Adds nothing; the saved pictures arrive already decoded.
	 */
	public PFA_ImageAdapter_collection(Context context, ArrayList<Bitmap> bitmaps) {
		super(context, bitmaps);
	}
}
