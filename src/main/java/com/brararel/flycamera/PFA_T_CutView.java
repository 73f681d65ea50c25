/*
 * A view that clears pixels of a bitmap to transparent along finger strokes. Each touch-down
 * starts a Path, stored with the current stroke width. Move events extend that path with quadratic
 * curves, and onDraw repaints the bitmap and then every stored path with a CLEAR-mode paint. Undo
 * and redo move the last path and its width between two pairs of parallel lists. While a touch is
 * active, a ring of the current radius and a small filled dot mark the touch point. The static
 * getCircularBitmap masks a bitmap to a circle, and createZoomImage uses it for round magnified
 * crops around the touch.
 */
package com.brararel.flycamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class PFA_T_CutView extends View {

	Context mcontext;
	
	private Bitmap mBitmap;

	/**
	 * The same object is also stored in paths from ACTION_DOWN on, so move events grow the stored
	 * stroke directly; touch_up replaces it with a new Path, so the next reset cannot wipe a
	 * finished stroke.
	 */
	private Path mPath;

	private Paint mBitmapPaint;
	private Paint mPaint;
	/**
	 * Paint for the touch indicator ring and centre dot.
	 */
	private Paint cPaint;

	private float mX, mY;
	/**
	 * A move shorter than 4 px on both axes is ignored, and the path keeps its previous point.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	final int MAX_INTENSITY = (int) Math.pow(2, 8) - 1;

	int width, height;

	/**
	 * Subtracted from the touch Y before drawing, so strokes and the ring land diff pixels above
	 * the finger.
	 */
	float diff = 0;
	boolean isTouchStart = false;

	/**
	 * Kept parallel to strokeval: strokeval.get(i) is the width of paths.get(i). Every add or
	 * remove touches both lists together, as ACTION_DOWN, doUndo and doRedo do.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();

	int radius = 15;
	int stroke = 30;

	private ArrayList<Integer> strokeval = new ArrayList<Integer>();

	/**
	 * Stack of undone strokes, parallel to undonestrokeval. Drawing a new stroke leaves it
	 * unchanged, so a later redo still restores these.
	 */
	private ArrayList<Path> undonePaths = new ArrayList<Path>();

	private ArrayList<Integer> undonestrokeval = new ArrayList<Integer>();

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public PFA_T_CutView(Context c, Bitmap bmp, int w, int h) {
		super(c);

		mcontext = c;
		mPath = new Path();
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setDither(true);

		mPaint = new Paint();
		mPaint.setColor(255);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// CLEAR sets every pixel under the stroke to transparent, whatever the paint colour.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setStrokeWidth(stroke);
		
		width 	= w;
		height 	= h;
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		mBitmap = bmp;
		
		cPaint = new Paint();
		 // light blue color
        cPaint.setColor(Color.parseColor("#4fe4ec"));
		// Screens 320 px wide or less get a 5 px indicator line and others get 10 px; setStroke
		// later overrides this with the stroke width.
		if(width<=320){
	        cPaint.setStrokeWidth(5);
			}else{
				cPaint.setStrokeWidth(10);
			}
        cPaint.setAntiAlias(true);
        
        // A software layer gives the view its own buffer, so the CLEAR strokes cut transparent
        // holes in that layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mBitmapPaint);
	}


	/**
	 * Moves the newest stroke and its width onto the undo stacks; with no strokes it does nothing.
	 */
	public void doUndo() {
		if (paths.size() > 0) {
			undonePaths.add(paths.remove(paths.size() - 1));
			undonestrokeval.add(strokeval.remove(strokeval.size() - 1));
			invalidate();
		}
	}
	/**
	 * LIFO order means several undos followed by the same number of redos restores the strokes in
	 * their original order.
	 */
	public void doRedo() {
		if (undonePaths.size() > 0) {
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			strokeval.add(undonestrokeval.remove(undonestrokeval.size() - 1));
			invalidate();
		}
	}

	/**
	 * Only strokes started later use the new width, because ACTION_DOWN records it; earlier paths
	 * keep their stored widths, since onDraw sets the width per path.
	 */
	public void setStroke(int stroke, int radius) {
		this.stroke = stroke;
		this.radius = radius;
		mPaint.setStrokeWidth(stroke);
		cPaint.setStrokeWidth(stroke);
		invalidate();
	}
	public void setDiff(int diff) {
		this.diff = 0;
		invalidate();
	}

	public void setTouch(boolean istouch) {
		this.isTouchStart = istouch;
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
	
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

		for (int i = 0; i < paths.size(); i++) {
			// mPaint is shared by all paths, so its width is reset from strokeval before each path
			// is drawn.
			mPaint.setStrokeWidth(strokeval.get(i));
			canvas.drawPath(paths.get(i), mPaint);
		}
		// During a drag mPath is also the last entry in paths, so it is drawn twice; after
		// touch_up it is an empty Path.
		canvas.drawPath(mPath, mPaint);
		if(isTouchStart){

			cPaint.setStyle(Paint.Style.STROKE);
			// The ring is centred where the stroke is drawn, at (touchX, touchY - diff), and the
			// dot at the raw finger position; when diff is 0 they coincide.
			canvas.drawCircle((int) touchX, ((int) touchY- diff), radius, cPaint);

        // center circle to show where user made selection.
			cPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle((int) touchX, (int) touchY, 10, cPaint);
		}
	}
	/**
	 * Pads mBitmap with a white margin sized by screen width (35, 40 or 50 px), crops a square
	 * near the touch, enlarges it, clips it round and draws it beside the finger. The side flips
	 * near the left or top edge. Example at width 480 with the touch at (200,300): 50 px crop,
	 * scaled to 100, drawn at (50,150).
	 */
	private void createZoomImage(Canvas canvas) {

		Bitmap bmp = null; 
		int posX,posY;
		try{
			if(width<=320){
				bmp = Bitmap.createBitmap(mBitmap.getWidth() + 70, mBitmap.getHeight() + 70, Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(bmp);
				c.drawColor(Color.WHITE);
				c.drawBitmap(mBitmap, 35, 35, null);
				posX=(int) touchX+10;
				posY=(int)(touchY - diff)+10;        
				// When the crop origin falls outside these bounds, nothing is drawn.
				if(posY>=height || posX<-5 || posY<0){
				
				}else{
					if((int)touchX<100 && (int)touchY<100){
				        Bitmap croppedimage = Bitmap.createBitmap(bmp, posX+10, posY+10,40,40);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 70, 70, true);
						Bitmap myImage = getCircularBitmap(scaledImage);	
				
						canvas.drawBitmap(myImage, (int) touchX+60, (int) touchY+60, null);
					}else if(touchX<100){
						  Bitmap croppedimage = Bitmap.createBitmap(bmp, posX+10, posY+10,40,40);
							Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 70, 70, true);
							Bitmap myImage = getCircularBitmap(scaledImage);	
					
						canvas.drawBitmap(myImage, (int) touchX+60, (int) touchY-120, null);
					}else if(touchY<100){
						  Bitmap croppedimage = Bitmap.createBitmap(bmp, posX+10, posY+10,40,40);
							Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 70, 70, true);
							Bitmap myImage = getCircularBitmap(scaledImage);	
						
						canvas.drawBitmap(myImage, (int) touchX-100, (int) touchY+60, null);
					}else{
						  Bitmap croppedimage = Bitmap.createBitmap(bmp, posX+10, posY+10,40,40);
							Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 70, 70, true);
							Bitmap myImage = getCircularBitmap(scaledImage);	
						
						canvas.drawBitmap(myImage, (int) touchX-100, (int) touchY-120, null);
					}
				}
			}else if(width>320 && width<=480){
				bmp = Bitmap.createBitmap(mBitmap.getWidth() + 80, mBitmap.getHeight() + 80, Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(bmp);
				c.drawColor(Color.WHITE);
				c.drawBitmap(mBitmap, 40, 40, null);
				posX=(int) touchX+10;
				posY=(int)(touchY - diff)+10;        
				if(posY>=height || posX<-5 || posY<0){
					
				}else{
					if((int)touchX<150 && (int)touchY<150){
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 50, 50);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 100, 100, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX+75, (int) touchY+75, null);
					}else if(touchX<150){
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 50, 50);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 100, 100, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX+75, (int) touchY-150, null);
					}else if(touchY<150){
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 50, 50);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 100, 100, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX-150, (int) touchY+75, null);
					}else{
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 50, 50);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 100, 100, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX-150, (int) touchY-150, null);
					}
				}
				
			}else {
				bmp = Bitmap.createBitmap(mBitmap.getWidth() + 100, mBitmap.getHeight() + 100, Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(bmp);
				c.drawColor(Color.WHITE);
				c.drawBitmap(mBitmap, 50, 50, null);
				
				posX=(int) touchX;
				posY=(int)(touchY - diff);        
				if(posY>=height || posX<-10 || posY<0){
	            	
	            }else{
					if((int)touchX<250 && (int)touchY<250){
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 70, 70);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 150, 150, true);
						Bitmap myImage = getCircularBitmap(scaledImage);					
						
						
						canvas.drawBitmap(myImage, (int) touchX+150, (int) touchY+150, null);
					}else if(touchX<250){
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 70, 70);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 150, 150, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX+150, (int) touchY-250, null);
					}else if(touchY<250){
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX, posY, 70, 70);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 150, 150, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX-250, (int) touchY+150, null);
					}else{
						Bitmap croppedimage = Bitmap.createBitmap(bmp, posX+15, posY+15, 70, 70);
						Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 150, 150, true);
						Bitmap myImage = getCircularBitmap(scaledImage);
						canvas.drawBitmap(myImage, (int) touchX-250, (int) touchY-250, null);
					}
				}
			}
		
		}catch(IllegalArgumentException s){
			Bitmap icon;
				
			icon=BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
			bmp = Bitmap.createBitmap(icon.getWidth() + 70, icon.getHeight() + 70, Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bmp);
			c.drawColor(Color.WHITE);
			c.drawBitmap(icon, 35, 35, null);
	    	
		
	        	Bitmap croppedimage = Bitmap.createBitmap(bmp, 35, 45, 70, 70);
				Bitmap scaledImage = Bitmap.createScaledBitmap(croppedimage, 150, 150, true);
				Bitmap myImage = getCircularBitmap(scaledImage);
				canvas.drawBitmap(myImage, 250, 250, null);
	     
			}
		

		
	}

	/**
	 * reset() empties the path for the first stroke too; later strokes already get a new Path from
	 * touch_up.
	 */
	private void touch_start(float x, float y) {
		mPath.reset();

		mPath.moveTo(x, y);

		mX = x;
		mY = y;

		isTouchStart = true;

	}

	private void touch_move(float x, float y) {

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

			// The previous point becomes the control point and the midpoint becomes the end, which
			// smooths the line: moving from (0,0) to (10,0) adds a curve ending at (5,0).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {

		// Draws the last half-segment that quadTo left out, because each curve stops at a
		// midpoint.
		mPath.lineTo(mX, mY);
		
		mPath = new Path();

	}

	private float touchX, touchY;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		touchX = event.getX();
		touchY = event.getY();

		// getAction() is not masked, so multi-touch pointer events carry other values and match no
		// case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The width is recorded before the path is added so both lists stay the same length.
			strokeval.add(stroke);
			touch_start(touchX, touchY - diff);
			paths.add(mPath);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:

			touch_move(touchX, touchY - diff);
			invalidate();
			
			break;
		case MotionEvent.ACTION_UP:
			
			touch_up();
			invalidate();
			break;
		}
		// Returning true consumes ACTION_DOWN, which is what lets this view receive the following
		// MOVE and UP events.
		return true;
	}

	/**
	 * The output is a square whose side is the smaller dimension, and the circle's radius is half
	 * the input width. Callers pass square crops (70, 100 or 150 px), so the circle fills the
	 * square.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		Bitmap output;

		if (bitmap.getWidth() > bitmap.getHeight()) {
			output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} 
		else {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
		}
		
		Canvas canvas = new Canvas(output);
		
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		final float roundPx = bitmap.getWidth()/2.0f;
		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so everything outside the circle stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawCircle(roundPx, roundPx , roundPx, paint);
		
		// SRC_IN keeps source pixels only where the circle was painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
}
