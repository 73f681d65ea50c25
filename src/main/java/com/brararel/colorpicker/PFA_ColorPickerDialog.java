/*
 * Shows the fixed palette as rows of 48 dp swatches in a title-less dialog. onCreate builds one
 * view per palette colour, tags it with that colour and keeps it in mSwatches. outlineCurrent
 * reads those tags back to give the swatch matching mColor a 6 px stroke and every other swatch a
 * 1 px stroke. A tap records the pick, redraws the outlines and reports the colour while the
 * dialog stays open.
 */
package com.brararel.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of colour swatches, the given number a row, with the current colour outlined. Each
 * pick is reported and the dialog stays open; closing it without a pick reports that instead.
 */
public class PFA_ColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);

		void onColorNotSelected();
	}

	/**
	 * Fifteen colours laid out in this order; with 4 columns they fill rows of 4, 4, 4 and 3.
	 */
	private static final int[] PALETTE = { Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800,
			Color.YELLOW, Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548,
			0xFFE91E63, 0xFF3F51B5 };

	private final OnColorSelectedListener mListener;
	private final int mColumns;
	private int mColor;
	/**
	 * Set by the first pick and never cleared, so once any colour has been picked a later dismiss
	 * reports nothing.
	 */
	private boolean mPicked = false;
	private final List<View> mSwatches = new ArrayList<View>();

	public PFA_ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener,
			int columns) {
		super(context);
		mColor = initialColor;
		mListener = listener;
		mColumns = columns;
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener is called here and on each pick without a null check, so it must
				// not be null.
				if (!mPicked) {
					mListener.onColorNotSelected();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < PALETTE.length; i++) {
			// A new row starts at each multiple of mColumns, so mColumns must be at least 1; with
			// zero the modulo throws before any row exists.
			if (i % mColumns == 0) {
				row = new LinearLayout(getContext());
				rows.addView(row);
			}
			final int color = PALETTE[i];
			View swatch = new View(getContext());
			swatch.setTag(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPicked = true;
					mColor = color;
					outlineCurrent();
					mListener.onColorSelected(color);
				}
			});
			row.addView(swatch, new LinearLayout.LayoutParams(size, size));
			mSwatches.add(swatch);
		}
		outlineCurrent();
		setContentView(rows);
	}

	private void outlineCurrent() {
		for (View swatch : mSwatches) {
			int color = (Integer) swatch.getTag();
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(color);
			// The black swatch gets a light grey stroke because a black stroke would not differ
			// from its own fill.
			shape.setStroke(color == mColor ? 6 : 1, color == Color.BLACK ? Color.LTGRAY : Color.BLACK);
			swatch.setBackground(shape);
		}
	}
}
