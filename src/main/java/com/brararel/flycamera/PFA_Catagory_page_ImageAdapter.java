/*
 * Supplies one ImageView per bitmap in the caller's list. The list is held, not copied, so
 * getCount and getItem follow its current contents, and a position doubles as the item id.
 */
package com.brararel.flycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid adapter that shows each bitmap of the list in a square cell, scaled to fit.
 */
public class PFA_Catagory_page_ImageAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> bitmaps;

	public PFA_Catagory_page_ImageAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is and only its bitmap changes; a new cell gets a
		// full-width, 100 dp high layout and 4 px padding.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			int size = (int) (100 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(4, 4, 4, 4);
		}
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
