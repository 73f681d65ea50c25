package com.brararel.Textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.brararel.sticker.PFA_Sticker_time;

/**
 * A text laid over the photo: its words are drawn in its colour and typeface on the transparent
 * canvas that the caller sizes, and it moves, scales, rotates and is deleted as a sticker is. A tap
 * on a text that is already in edit asks the caller to edit it.
 */
public class PFA_BubbleTextView extends PFA_Sticker_time {

	/**
	 * onClick comes from onTap; the other three are forwarded from the sticker's own listener.
	 */
	public interface OperationListener {
		void onDeleteClick();

		void onEdit(PFA_BubbleTextView bubbleTextView);

		void onClick(PFA_BubbleTextView bubbleTextView);

		void onTop(PFA_BubbleTextView bubbleTextView);
	}

	private static final int PADDING = 20;

	private String mStr = "";
	private Bitmap mCanvasBitmap;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OperationListener mListener;

	public PFA_BubbleTextView(Context context, int textColor, long id) {
		super(context);
		mTextPaint.setColor(textColor);
		// Centre alignment makes the x given to drawText the middle of the line, so half the
		// canvas width centres it.
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mCanvasBitmap = bitmap;
		drawText();
	}

	/**
	 * text must not be null, since drawText reads its length.
	 */
	public void setText(String text) {
		mStr = text;
		drawText();
	}

	public String getmStr() {
		return mStr;
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		drawText();
	}

	public int getTextColor() {
		return mTextPaint.getColor();
	}

	public Typeface getTextTypeface() {
		return mTextPaint.getTypeface();
	}

	public void setTextTypeface(Typeface typeface) {
		mTextPaint.setTypeface(typeface);
		drawText();
	}

	/** The text is drawn as large as fits the canvas, on a copy of it. */
	private void drawText() {
		if (mCanvasBitmap == null) {
			return;
		}
		// Each redraw starts from a fresh mutable copy, so the caller's canvas stays blank and old
		// text never shows under new.
		Bitmap bitmap = mCanvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (mStr.length() > 0) {
			// Measured at size 100 and then scaled, because width and line height grow in step
			// with size. E.g. a 520 px wide canvas and text 250 px wide at 100 give (520 - 20) /
			// 250 = 2, so size 200, unless the height allows less.
			mTextPaint.setTextSize(100);
			float fit = Math.min((bitmap.getWidth() - PADDING) / mTextPaint.measureText(mStr),
					(bitmap.getHeight() - PADDING) / (mTextPaint.descent() - mTextPaint.ascent()));
			mTextPaint.setTextSize(100 * fit);
			// Ascent is negative. This baseline puts the middle of the ascent-to-descent box at
			// half the height.
			float baseline = (bitmap.getHeight() - mTextPaint.descent() - mTextPaint.ascent()) / 2;
			new Canvas(bitmap).drawText(mStr, bitmap.getWidth() / 2f, baseline, mTextPaint);
		}
		// An empty text still sets the blank copy. The sticker keeps its place and transform,
		// because it is placed only once.
		setBitmap(bitmap);
	}

	public void setOperationListener(final OperationListener listener) {
		mListener = listener;
		super.setOperationListener(new PFA_Sticker_time.OperationListener() {
			@Override
			public void onDeleteClick() {
				listener.onDeleteClick();
			}

			@Override
			public void onEdit(PFA_Sticker_time stickerView) {
				listener.onEdit(PFA_BubbleTextView.this);
			}

			@Override
			public void onTop(PFA_Sticker_time stickerView) {
				listener.onTop(PFA_BubbleTextView.this);
			}
		});
	}

	/**
	 * Reached only for a tap without movement on a text that was already in edit.
	 */
	@Override
	protected void onTap() {
		if (mListener != null) {
			mListener.onClick(this);
		}
	}
}
