/*
 * Keeps one bitmap and one Matrix that maps it onto the view, and drawing, hit tests and gestures
 * all go through that matrix. place sets the first matrix once a bitmap and a measured size both
 * exist. onTouchEvent picks a mode on ACTION_DOWN and applies each later move to the matrix. The
 * listener hears delete taps, the raise to the top and each selection, and subclasses get onTap
 * for a tap on a picture that is already selected.
 */
package com.brararel.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.brararel.flycamera.PFA_Vector2D;
import com.brararel.flycamera.R;

/**
 * A picture laid over the whole photo. It starts in the middle; a touch on it selects it for
 * editing and a drag moves it. In edit it shows its bounds, a delete handle at its top-left
 * corner and a scale-and-rotate handle at its bottom-right corner. Touches off the picture are
 * left to the views beneath.
 */
public class PFA_Sticker_time extends View {

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(PFA_Sticker_time stickerView);

		void onTop(PFA_Sticker_time stickerView);
	}

	private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ROTATE_SCALE = 2;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Set once by place; after that a new bitmap keeps the current matrix, so replacing the
	 * picture keeps its position, size and turn.
	 */
	private boolean mPlaced = false;
	private boolean mInEdit = false;
	/**
	 * Holds whether the picture was in edit when the current gesture began, so ACTION_UP can tell
	 * a tap on a selected picture from the tap that selects it.
	 */
	private boolean mWasInEdit = false;
	private boolean mMoved = false;
	private int mMode = MODE_NONE;
	private float mLastX, mLastY, mDownX, mDownY;
	private final Bitmap mDeleteHandle, mRotateHandle;
	private final Paint mBorderPaint = new Paint();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private OperationListener mListener;

	public PFA_Sticker_time(Context context) {
		super(context);
		mDeleteHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
		mRotateHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mBorderPaint.setAntiAlias(true);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		place();
		invalidate();
	}

	public void setInEdit(boolean inEdit) {
		mInEdit = inEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener listener) {
		mListener = listener;
	}

	/** Called for a tap on a picture that was already in edit. */
	protected void onTap() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		place();
	}

	/** The picture starts in the middle, shrunk if it is larger than the view. */
	private void place() {
		// Either setBitmap or onSizeChanged may come first; whichever of them finds both a bitmap
		// and a non-zero size does the placing.
		if (mPlaced || mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The scale is capped at 1 so small pictures keep their size. A 2160 by 1000 bitmap in a
		// 1080 by 1920 view gets min(1, 0.5, 1.92) = 0.5 and is shifted by (0, 710) so it sits
		// centred.
		float scale = Math.min(1f, Math.min((float) getWidth() / mBitmap.getWidth(),
				(float) getHeight() / mBitmap.getHeight()));
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
				(getHeight() - mBitmap.getHeight() * scale) / 2);
		mPlaced = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mPlaced) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		if (mInEdit) {
			float[] c = corners();
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mBorderPaint);
			}
			canvas.drawBitmap(mDeleteHandle, c[0] - mDeleteHandle.getWidth() / 2f,
					c[1] - mDeleteHandle.getHeight() / 2f, null);
			canvas.drawBitmap(mRotateHandle, c[4] - mRotateHandle.getWidth() / 2f,
					c[5] - mRotateHandle.getHeight() / 2f, null);
		}
	}

	/** The picture's corners on the view, clockwise from the top-left one. */
	private float[] corners() {
		float w = mBitmap.getWidth(), h = mBitmap.getHeight();
		float[] c = { 0, 0, w, 0, w, h, 0, h };
		mMatrix.mapPoints(c);
		return c;
	}

	private boolean onHandle(Bitmap handle, float hx, float hy, float x, float y) {
		// A touch counts as on a handle when it falls within a circle around the corner whose
		// radius is half the handle's larger side.
		float radius = Math.max(handle.getWidth(), handle.getHeight()) / 2f;
		return Math.hypot(x - hx, y - hy) <= radius;
	}

	private boolean onPicture(float x, float y) {
		Matrix inverse = new Matrix();
		// Mapping the touch back through the inverse matrix lets a plain rectangle test work
		// however the picture is scaled or turned.
		mMatrix.invert(inverse);
		float[] p = { x, y };
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || !mPlaced) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] c = corners();
			// The delete handle is checked first, so where both handles overlap on a tiny picture
			// the touch deletes. Handles respond only in edit, while the picture itself responds
			// at any time.
			if (mInEdit && onHandle(mDeleteHandle, c[0], c[1], x, y)) {
				mMode = MODE_NONE;
				if (mListener != null) {
					mListener.onDeleteClick();
				}
				return true;
			}
			if (mInEdit && onHandle(mRotateHandle, c[4], c[5], x, y)) {
				mMode = MODE_ROTATE_SCALE;
			} else if (onPicture(x, y)) {
				mMode = MODE_DRAG;
			} else {
				// Returning false on ACTION_DOWN leaves the whole gesture to the views beneath,
				// and this view gets no further events from it.
				return false;
			}
			// Captured before the listener's onEdit runs, so nothing that call changes about edit
			// state counts for this gesture.
			mWasInEdit = mInEdit;
			mMoved = false;
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			bringToFront();
			if (mListener != null) {
				mListener.onTop(this);
				mListener.onEdit(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_DRAG) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
			} else if (mMode == MODE_ROTATE_SCALE) {
				float[] m = corners();
				// Corners 0 and 2 are opposite each other, so their midpoint is the picture's
				// centre under any mix of scale, turn and move.
				float cx = (m[0] + m[4]) / 2, cy = (m[1] + m[5]) / 2;
				PFA_Vector2D from = new PFA_Vector2D(mLastX - cx, mLastY - cy);
				PFA_Vector2D to = new PFA_Vector2D(x - cx, y - cy);
				float fromLength = from.length(), toLength = to.length();
				if (fromLength > 0 && toLength > 0) {
					// The scale is the ratio of the finger's distances from the centre: moving
					// from 100 px to 150 px away scales by 1.5. The guard skips any move where
					// either distance is zero.
					mMatrix.postScale(toLength / fromLength, toLength / fromLength, cx, cy);
					mMatrix.postRotate(PFA_Vector2D.getAngle(from, to), cx, cy);
				}
			}
			// Once the finger strays more than 10 px from where it went down, the gesture stops
			// counting as a tap, even if the finger comes back.
			if (Math.hypot(x - mDownX, y - mDownY) > 10) {
				mMoved = true;
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (mMode == MODE_DRAG && mWasInEdit && !mMoved) {
				onTap();
			}
			mMode = MODE_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		}
		// Other actions, such as extra fingers, are claimed only while a gesture is in progress.
		return mMode != MODE_NONE;
	}
}
