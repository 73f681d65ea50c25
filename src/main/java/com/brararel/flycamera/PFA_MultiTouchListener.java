package com.brararel.flycamera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that moves its view with one finger and scales and rotates it with two.
 * Events arrive in the view's own coordinates, which follow the view as it is transformed, so
 * each move is measured from where the gesture started.
 */
public class PFA_MultiTouchListener implements View.OnTouchListener {

	private static final int INVALID_POINTER_ID = -1;

	private int activePointerId = INVALID_POINTER_ID;
	private float prevX, prevY;
	private PFA_Vector2D prevSpan;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			prevX = event.getX();
			prevY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger sets the starting span; a third leaves it as it is.
			if (event.getPointerCount() == 2) {
				prevSpan = span(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The start span stays fixed because the current span is in view coordinates, which
			// already carry the scale and rotation applied so far. E.g. fingers 100 px apart at
			// scale 1 spread to 200 px on screen; once the scale is 2 the span reads 100 again and
			// the scale holds.
			if (prevSpan != null && event.getPointerCount() >= 2) {
				PFA_Vector2D current = span(event);
				float previousLength = prevSpan.length();
				float currentLength = current.length();
				// Fingers on the same point would divide by zero.
				if (previousLength > 0 && currentLength > 0) {
					float scale = view.getScaleX() * currentLength / previousLength;
					view.setScaleX(scale);
					view.setScaleY(scale);
					float angle = PFA_Vector2D.getAngle(new PFA_Vector2D(prevSpan.x, prevSpan.y), current);
					view.setRotation(view.getRotation() + angle);
				}
			} else {
				// -1 when the pointer is gone or no ACTION_DOWN came first.
				int index = event.findPointerIndex(activePointerId);
				if (index < 0) {
					break;
				}
				// The move is in the view's coordinates; its matrix turns it into the parent's.
				float[] delta = { event.getX(index) - prevX, event.getY(index) - prevY };
				// mapVectors leaves out translation. At scale 2, a 10 px move in the view is 20 px
				// in the parent.
				view.getMatrix().mapVectors(delta);
				view.setTranslationX(view.getTranslationX() + delta[0]);
				view.setTranslationY(view.getTranslationY() + delta[1]);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the pinch until a new second finger lands.
			prevSpan = null;
			// The drag goes on with a finger that stays down.
			int upIndex = event.getActionIndex();
			int keptIndex = upIndex == 0 ? 1 : 0;
			activePointerId = event.getPointerId(keptIndex);
			// Reset to the kept finger so the drag goes on without a jump.
			prevX = event.getX(keptIndex);
			prevY = event.getY(keptIndex);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = INVALID_POINTER_ID;
			prevSpan = null;
			break;
		}
		// Every event is consumed, so this view gets the whole gesture.
		return true;
	}

	private static PFA_Vector2D span(MotionEvent event) {
		return new PFA_Vector2D(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}
}
