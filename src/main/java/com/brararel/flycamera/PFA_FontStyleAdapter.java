/*
 * Feeds a list or dropdown of font file names, drawing each row as the word "TEXT" in that row's
 * font, loaded from the assets folder "font/". Rows use the usual holder pattern: setView looks up
 * the TextView once for each newly inflated row and stores it in the view tag. setData runs on
 * every bind and replaces the row's typeface with the font for the current position.
 */
package com.brararel.flycamera;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PFA_FontStyleAdapter extends BaseAdapter {

	private String[] fonts;
	private Context context;
	private Typeface robotoRegular, fontTypeface;

	public PFA_FontStyleAdapter(String[] fonts, Context context) {
		this.fonts = fonts;
		this.context = context;

		robotoRegular = Typeface.createFromAsset(context.getAssets(),
				"font/RobotoRegular.ttf");

	}

	@Override
	public int getCount() {

		return fonts.length;
	}

	@Override
	public Object getItem(int position) {
		return fonts[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position in the fonts array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This fresh holder is used only for a newly inflated row; a recycled view brings its own
		// holder from the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pfa_font_option_dropdown_layout, null);
			setView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setData(viewHolder, position);
		return convertView;
	}

	private void setView(ViewHolder viewHolder, View convertView) {
		viewHolder.txt_font_name = (TextView) convertView
				.findViewById(R.id.txt_font_name);

		viewHolder.txt_font_name.setTypeface(robotoRegular);

	}

	private void setData(ViewHolder viewHolder, int position) {

		// Each entry must be a file name under assets/font: "x.ttf" is loaded as "font/x.ttf". The
		// font is read from assets again on every bind, including each bind of a scrolled row.
		fontTypeface = Typeface.createFromAsset(context.getAssets(),"font/"+fonts[position]);

		viewHolder.txt_font_name.setText("TEXT");
		viewHolder.txt_font_name.setTextSize(10);
		viewHolder.txt_font_name.setTypeface(fontTypeface);

	}

	class ViewHolder {
		public TextView txt_font_name;

	}

}
