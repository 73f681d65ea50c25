/*
 * Adds nothing to the parent grid adapter: each bitmap in the given list fills one cell, in list
 * order.
 */
package com.brararel.flycamera;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Grid of the stickers decoded from assets/Sticker.
 */
public class PFA_Sticker_ImageAdapter_fast extends PFA_Catagory_page_ImageAdapter {

	public PFA_Sticker_ImageAdapter_fast(Context context, ArrayList<Bitmap> bitmaps) {
		super(context, bitmaps);
	}
}
