/*
 * Runs the clone-camera flow end to end under Robolectric. Two shots are taken on the camera
 * screen, then on the erase screen brush strokes show the second shot over the first, then the
 * result is saved and shown on the saved-picture screen. Time moves only through idle, so delays
 * such as the capture button's lock and the wait before erase opens pass only when a test calls
 * it. Results are read from the next started activity, the latest dialog or toast, and decoded
 * picture pixels.
 */
package com.brararel.flycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brararel.flycamera.stubs.LegacyMediaProvider;
import com.brararel.flycamera.stubs.ShadowPictureCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** Fly camera, erase, save, saved picture. */
@RunWith(RobolectricTestRunner.class)
public class FlyCameraTest {

	/**
	 * The colours of the first and second shots, which near uses to tell which shot a pixel comes
	 * from.
	 */
	static final int FIRST = ShadowPictureCamera.SHOT_COLORS[0], SECOND = ShadowPictureCamera.SHOT_COLORS[1];

	@Before
	public void setUp() {
		setUpCamera();
	}

	static void setUpCamera() {
		ShadowPictureCamera.reset();
		// Each AsyncTask's background work runs at once on the calling thread rather than on a
		// pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers LegacyMediaProvider under the MediaStore authority, so media-store calls from
		// the code under test reach it.
		Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
	}

	static void idle(long ms) {
		// Moves the main looper's fake clock forward by ms milliseconds and runs every task that
		// falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Plays the window's part: the preview's surface is created and sized. */
	static void showSurface(Activity camera) {
		SurfaceView surface = camera.findViewById(R.id.surfaceView2);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks during the call
		// cannot disturb the loop. The surface is reported at the view's own laid-out size.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
		}
	}

	static PFA_T_CameraActivity openCamera() {
		PFA_T_CameraActivity camera = Robolectric.buildActivity(PFA_T_CameraActivity.class).setup().get();
		showSurface(camera);
		return camera;
	}

	/**
	 * After the first shot, the capture button is expected to be disabled at 10 ms and enabled
	 * again by about 1 s, before the second shot is taken.
	 */
	static void takeTwoShots(PFA_T_CameraActivity camera) {
		camera.findViewById(R.id.capture).performClick();
		idle(10);
		assertFalse(camera.findViewById(R.id.capture).isEnabled());
		idle(1000);
		assertTrue(camera.findViewById(R.id.capture).isEnabled());
		camera.findViewById(R.id.capture).performClick();
		idle(1000);
	}

	static boolean near(int expected, int actual) {
		// Compares the four 8-bit channels one at a time, each within 12, because compression and
		// scaling shift values slightly. For example, 0xFF102030 against 0xFF14202A differs by 0,
		// 4, 0 and 6 and passes.
		for (int shift = 0; shift < 32; shift += 8) {
			if (Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) > 12) {
				return false;
			}
		}
		return true;
	}

	static void drag(View view, float x0, float y0, float x1, float y1) {
		// Sends a down, ten evenly spaced moves and an up, one millisecond apart; from x = 100 to
		// x = 600 each move advances 50 px.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static PFA_T_EraseActivity openErase() {
		PFA_T_CameraActivity camera = openCamera();
		takeTwoShots(camera);
		// The 5 s wait lets the camera screen start the erase screen on its own, and that intent
		// is then used to build it.
		idle(5000);
		Intent next = shadowOf(camera).getNextStartedActivity();
		return Robolectric.buildActivity(PFA_T_EraseActivity.class, next).setup().get();
	}

	@Test
	public void instructionPopupShowsTwoStepsThenCloses() {
		openCamera();
		Dialog popup = ShadowDialog.getLatestDialog();
		ImageView step = popup.findViewById(R.id.img);
		// A pixel of the step image, compared again after the first next to show the image changed
		// while the popup stayed open.
		int stepOne = ((BitmapDrawable) step.getDrawable()).getBitmap().getPixel(5, 5);
		popup.findViewById(R.id.next).performClick();
		assertTrue(popup.isShowing());
		assertNotEquals(stepOne, ((BitmapDrawable) step.getDrawable()).getBitmap().getPixel(5, 5));
		popup.findViewById(R.id.next).performClick();
		assertFalse(popup.isShowing());
	}

	/** A short screen takes a preview size that the camera has; a turned display its picture size. */
	@Test
	@Config(qualifiers = "w360dp-h480dp-xhdpi")
	public void cameraStartsOnAShortOrTurnedScreen() {
		PFA_T_CameraActivity camera = openCamera();
		assertTrue(((ShadowCamera) shadowOf(camera.mCamera)).isPreviewing());
		// w360dp-h480dp at xhdpi gives a 720 by 960 px screen, and the test expects a 640 px wide
		// preview size.
		assertEquals(640, camera.mCamera.getParameters().getPreviewSize().width);

		// The display is turned by 90 degrees and a fresh camera screen is opened, which must also
		// reach previewing.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		camera = openCamera();
		assertTrue(((ShadowCamera) shadowOf(camera.mCamera)).isPreviewing());
	}

	@Test
	public void emptyPictureRestartsTheCamera() throws IOException {
		File empty = File.createTempFile("empty", ".jpg");
		// Points the camera.pictures property at an empty file and expects the camera screen to
		// finish and start itself again; the property is cleared afterwards so later tests get
		// normal shots.
		System.setProperty("camera.pictures", empty.getPath());
		try {
			PFA_T_CameraActivity camera = openCamera();
			camera.findViewById(R.id.capture).performClick();
			idle(1000);
			assertTrue(camera.isFinishing());
			assertEquals(PFA_T_CameraActivity.class.getName(),
					shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.clearProperty("camera.pictures");
		}
	}

	@Test
	public void twoShotsAreSavedAndOpenEraseAfterTheWait() {
		PFA_T_CameraActivity camera = openCamera();
		assertTrue(((ShadowCamera) shadowOf(camera.mCamera)).isPreviewing());
		takeTwoShots(camera);
		// No screen starts right after the shots; only after the 5 s idle does the erase screen
		// get two PNG paths in a tempclone folder, in shot order.
		assertNull(shadowOf(camera).getNextStartedActivity());
		idle(5000);
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(PFA_T_EraseActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<String> paths = next.getStringArrayListExtra("PicList");
		assertEquals(2, paths.size());
		for (int i = 0; i < 2; i++) {
			File shot = new File(paths.get(i));
			assertEquals("tempclone", shot.getParentFile().getName());
			assertTrue(shot.getName().endsWith(".png"));
			Bitmap picture = BitmapFactory.decodeFile(shot.getPath());
			// Pixel (360, 500) of each file must match the colour of the shot at the same index.
			assertTrue(near(ShadowPictureCamera.SHOT_COLORS[i], picture.getPixel(360, 500)));
		}
	}

	@Test
	public void cloneTwoOpensEraseAtOnce() {
		PFA_T_CameraActivity camera = openCamera();
		// Clone 2 stays disabled until both shots exist; after that it opens erase at once, with
		// no dialog left showing.
		assertFalse(camera.findViewById(R.id.btn_clone_2).isEnabled());
		takeTwoShots(camera);
		assertTrue(camera.findViewById(R.id.btn_clone_2).isEnabled());
		camera.findViewById(R.id.btn_clone_2).performClick();
		idle(10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(PFA_T_EraseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getStringArrayListExtra("PicList").size());
	}

	@Test
	public void switchCameraNeedsASecondCamera() {
		PFA_T_CameraActivity camera = openCamera();
		camera.findViewById(R.id.revers).performClick();
		// Before any camera info is registered, a switch is expected only to show a toast.
		assertEquals("Front Camera Not Detected.", ShadowToast.getTextOfLatestToast());

		Camera.CameraInfo info = new Camera.CameraInfo();
		// The same info object is registered under ids 0 and 1, which gives the screen two
		// cameras.
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamera.addCameraInfo(1, info);
		ActivityController<PFA_T_CameraActivity> controller = Robolectric.buildActivity(PFA_T_CameraActivity.class).setup();
		camera = controller.get();
		showSurface(camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// A shot, then a pause and resume, keeps the camera in use.
		camera.findViewById(R.id.capture).performClick();
		idle(1000);
		controller.pause().resume();
		// The surface is replayed after the resume and after the switch, as the window would do,
		// before checking which camera id was opened last.
		showSurface(camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.revers).performClick();
		showSurface(camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void backGoesToTheMainScreen() {
		PFA_T_CameraActivity camera = openCamera();
		camera.onBackPressed();
		assertEquals(PFA_MainActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void brushStrokeUndoRedoAndStrokeSize() {
		PFA_T_EraseActivity erase = openErase();
		View bar = erase.findViewById(R.id.ll_seekbar);
		assertEquals(View.GONE, bar.getVisibility());
		erase.findViewById(R.id.brush).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(erase.drawView.isTouchStart);

		((SeekBar) erase.findViewById(R.id.seek_strok)).setProgress(40);
		// The test expects seek progress 40 to give a 50 px stroke.
		assertEquals(50, erase.drawView.stroke);

		drag(erase.drawView, 100, 300, 600, 300);
		// The stroke along y = 300 shows the second shot there, while y = 400, 100 px from a 50 px
		// stroke, still shows the first.
		assertTrue(near(SECOND, erase.getFrameBitmape().getPixel(350, 300)));
		assertTrue(near(FIRST, erase.getFrameBitmape().getPixel(350, 400)));
		// Undo brings back the first shot under the stroke, and redo restores the stroke.
		erase.findViewById(R.id.undo).performClick();
		assertTrue(near(FIRST, erase.getFrameBitmape().getPixel(350, 300)));
		erase.findViewById(R.id.redo).performClick();
		assertTrue(near(SECOND, erase.getFrameBitmape().getPixel(350, 300)));

		erase.findViewById(R.id.brush).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void doneSavesTheErasedPictureAndOpensIt() {
		PFA_T_EraseActivity erase = openErase();
		erase.findViewById(R.id.brush).performClick();
		drag(erase.drawView, 100, 300, 600, 300);
		erase.findViewById(R.id.ok).performClick();

		assertEquals("Image Saved in Fly Camera", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(erase).getNextStartedActivity();
		assertEquals(PFA_T_SaveImage.class.getName(), next.getComponent().getClassName());
		File saved = new File(next.getStringExtra("ImagePath"));
		assertEquals("Fly Camera", saved.getParentFile().getName());
		// The saved name is fly_ followed by digits and .jpg, inside a Fly Camera folder.
		assertTrue(saved.getName().matches("fly_\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// The saved JPEG keeps the stroke at y = 300, while y = 600 still shows the first shot.
		assertTrue(near(SECOND, picture.getPixel(350, 300)));
		assertTrue(near(FIRST, picture.getPixel(350, 600)));
	}

	@Test
	public void savedPictureSharesAndDeletesOnYes() {
		PFA_T_EraseActivity erase = openErase();
		// No stroke is drawn, so the shown picture's corner pixel is expected to come from the
		// first shot.
		erase.findViewById(R.id.ok).performClick();
		Intent next = shadowOf(erase).getNextStartedActivity();
		File saved = new File(next.getStringExtra("ImagePath"));
		PFA_T_SaveImage screen = Robolectric.buildActivity(PFA_T_SaveImage.class, next).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_main_image)).getDrawable()).getBitmap();
		assertTrue(near(FIRST, shown.getPixel(10, 10)));

		screen.findViewById(R.id.iv_share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpg", share.getType());
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

		screen.findViewById(R.id.iv_delete).performClick();
		// The confirm popup is reached through pwindo: no keeps the file, and yes deletes it and
		// returns to the main screen.
		screen.pwindo.getContentView().findViewById(R.id.no).performClick();
		assertFalse(screen.pwindo.isShowing());
		assertTrue(saved.exists());

		screen.findViewById(R.id.iv_delete).performClick();
		screen.pwindo.getContentView().findViewById(R.id.yes).performClick();
		assertFalse(saved.exists());
		assertEquals(PFA_MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Back still responds after the delete and is expected to open the collection.
		screen.findViewById(R.id.iv_back).performClick();
		assertEquals(PFA_Save_Image_collection.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
