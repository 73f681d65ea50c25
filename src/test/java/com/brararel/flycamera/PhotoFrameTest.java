/*
 * Follows a photo from the choice of frame, through the camera or the gallery, the crop screen and
 * the frame editor, to the saved JPEG. It also covers the sampling in
 * PFA_BitmapCompression.decodeFile and the one- and two-finger gestures on the editor's photo.
 * Screens hand pictures on through the static fields PFA_Utils.send_bitmap (given to the crop) and
 * PFA_Utils.bits (given to the editor), and PFA_Select_theme.Position records the chosen frame.
 * The helpers pickSecondFrame, ask, openCrop and openEditor must run in that order, each building
 * its screen from the intent the previous step started. Test pictures are solid-colour JPEGs, so
 * pixel checks use FlyCameraTest.near rather than exact equality.
 */
package com.brararel.flycamera;

import static com.brararel.flycamera.FlyCameraTest.idle;
import static com.brararel.flycamera.FlyCameraTest.near;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.brararel.flycamera.stubs.LegacyMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Pick a frame, take or pick a photo, crop, edit and save. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFrameTest {

	@Before
	public void setUp() {
		// Installs LegacyMediaProvider under the MediaStore authority before each test, so the Uri
		// in the camera intent's EXTRA_OUTPUT can be opened and written by the test.
		Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * PHOTO fills every picture jpeg() writes; FRAME_2 is the colour expected where the second
	 * frame covers the saved picture.
	 */
	static final int FRAME_2 = 0xFF43A047, PHOTO = 0xFF8E24AA;

	/**
	 * Writes a width by height JPEG filled with PHOTO into external storage under name. When
	 * orientation is non-null it is stored as the EXIF orientation tag; null leaves the tag unset.
	 */
	static File jpeg(String name, int width, int height, String orientation) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(PHOTO);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
		return file;
	}

	/** Opens the frame grid from the main screen and taps the second frame. */
	static PFA_Select_theme pickSecondFrame() {
		PFA_MainActivity main = Robolectric.buildActivity(PFA_MainActivity.class).setup().get();
		main.findViewById(R.id.btn_pic).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		PFA_Select_theme theme = Robolectric.buildActivity(PFA_Select_theme.class, open).setup().get();
		GridView grid = theme.findViewById(R.id.grid_view);
		assertEquals(3, grid.getAdapter().getCount());
		// The null view and position 1 pick the second of the three frames, which sets
		// PFA_Select_theme.Position to 1.
		grid.performItemClick(null, 1, 1);
		return theme;
	}

	/**
	 * Taps the view with id choice in the latest dialog and returns the intent it started for a
	 * result. Tests hand that same intent back to receiveResult, so the answer matches the
	 * request.
	 */
	static Intent ask(int choice, Activity activity) {
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * idle(300) runs after setup, so work the crop screen posts has finished before callers read
	 * PFA_Utils.send_bitmap.
	 */
	static PFA_Image_crop openCrop(Activity theme) {
		Intent crop = shadowOf(theme).getNextStartedActivity();
		assertEquals(PFA_Image_crop.class.getName(), crop.getComponent().getClassName());
		PFA_Image_crop screen = Robolectric.buildActivity(PFA_Image_crop.class, crop).setup().get();
		idle(300);
		return screen;
	}

	/**
	 * Taps button on the crop screen (img_ok to crop, skip to bypass the crop) and builds the
	 * editor from the intent that tap started. The idle calls before and after let posted work
	 * settle.
	 */
	static PFA_Set_ImageFrame openEditor(Activity crop, int button) {
		idle(10);
		crop.findViewById(button).performClick();
		Intent next = shadowOf(crop).getNextStartedActivity();
		assertEquals(PFA_Set_ImageFrame.class.getName(), next.getComponent().getClassName());
		PFA_Set_ImageFrame editor = Robolectric.buildActivity(PFA_Set_ImageFrame.class, next).setup().get();
		idle(10);
		return editor;
	}

	@Test
	public void cameraPhotoIsTurnedUprightAndCropped() throws IOException {
		PFA_Select_theme theme = pickSecondFrame();
		assertEquals(1, PFA_Select_theme.Position);
		Intent asked = ask(R.id.linear_choose_from_camera, theme);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The camera app writes its picture where it was told.
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is 400 wide and 300 high, tagged ROTATE_90. Turned upright it becomes 300 by
		// 400, which the send_bitmap size checks below confirm.
		File shot = jpeg("shot.jpg", 400, 300, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// The bytes go through the content resolver, so they land in whichever file the provider
		// mapped the EXTRA_OUTPUT Uri to.
		try (OutputStream out = theme.getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(shot.toPath()));
		}
		// The result data is null because the camera path reads its picture from the output Uri,
		// not from the result intent.
		shadowOf(theme).receiveResult(asked, Activity.RESULT_OK, null);

		PFA_Image_crop crop = openCrop(theme);
		assertEquals(300, PFA_Utils.send_bitmap.getWidth());
		assertEquals(400, PFA_Utils.send_bitmap.getHeight());

		// Rotating left turns the 300 by 400 picture to landscape again. After cropping, bits must
		// be wider than tall, yet narrower than the original 400.
		crop.findViewById(R.id.btn_rotate_left).performClick();
		PFA_Set_ImageFrame editor = openEditor(crop, R.id.img_ok);
		assertTrue(PFA_Utils.bits.getWidth() > PFA_Utils.bits.getHeight());
		assertTrue(PFA_Utils.bits.getWidth() < 400);
		Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.obj_img)).getDrawable()).getBitmap();
		// The editor shows the very PFA_Utils.bits object, not another bitmap.
		assertSame(PFA_Utils.bits, shown);
	}

	@Test
	public void decodeFileSamplesDownWhileThePictureStillCoversTheScreen() throws IOException {
		// A 1440 by 2560 picture with 1280 and 720 as targets: halving gives 720 by 1280, which
		// still meets both targets, so the halved picture is returned. With 1281 as the second
		// argument the halved height of 1280 would fall short, so no sampling happens and the
		// width stays 1440.
		File big = jpeg("big.jpg", 1440, 2560, null);
		Bitmap sampled = PFA_BitmapCompression.decodeFile(big, 1280, 720);
		assertEquals(720, sampled.getWidth());
		assertEquals(1280, sampled.getHeight());
		assertEquals(1440, PFA_BitmapCompression.decodeFile(big, 1281, 720).getWidth());
	}

	@Test
	public void galleryPhotoSkipsTheCropAndIsSavedInTheFrame() throws IOException {
		PFA_Select_theme theme = pickSecondFrame();
		File picked = jpeg("picked.jpg", 400, 300, null);
		Intent asked = ask(R.id.linear_choose_from_gallery, theme);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// The gallery answers with a file Uri to the picture written just before.
		shadowOf(theme).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		PFA_Image_crop crop = openCrop(theme);
		// With skip, the rotate-right tap leaves no trace: bits is the same object as send_bitmap
		// and keeps the unrotated 400 width.
		crop.findViewById(R.id.btn_rotate_right).performClick();
		PFA_Set_ImageFrame editor = openEditor(crop, R.id.skip);
		assertSame(PFA_Utils.send_bitmap, PFA_Utils.bits);
		assertEquals(400, PFA_Utils.bits.getWidth());

		// The frame is the display height minus 400 tall and three quarters of that wide; an 800
		// px display, for example, gives a 400 tall, 300 wide frame.
		int frameHeight = editor.getWindowManager().getDefaultDisplay().getHeight() - 400;
		Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame_img)).getDrawable()).getBitmap();
		assertEquals(frameHeight, frame.getHeight());
		assertEquals(frameHeight * 3 / 4, frame.getWidth());

		// img_ok saves the picture and starts PFA_T_SaveImage with the file path in "ImagePath".
		// The file sits in a "Fly Camera" folder and is named fly_ followed by digits.
		editor.findViewById(R.id.img_ok).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(PFA_T_SaveImage.class.getName(), next.getComponent().getClassName());
		File saved = new File(next.getStringExtra("ImagePath"));
		assertEquals("Fly Camera", saved.getParentFile().getName());
		assertTrue(saved.getName().matches("fly_\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(frame.getWidth(), picture.getWidth());
		assertEquals(frame.getHeight(), picture.getHeight());
		// The saved picture has the frame's size; the frame colour covers the corner while the
		// photo shows through the middle.
		assertTrue(near(FRAME_2, picture.getPixel(10, 10)));
		assertTrue(near(PHOTO, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
	}

	@Test
	public void unreadableGalleryPickOpensNoCrop() throws IOException {
		PFA_Select_theme theme = pickSecondFrame();
		// A valid temp picture already exists under TEMP_PHOTO_FILE_NAME, so a crop opened from
		// that leftover would be visible here; the check below proves none is opened.
		jpeg(PFA_Utils.TEMP_PHOTO_FILE_NAME, 40, 30, null);
		File notAPicture = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(notAPicture.toPath(), "not a picture".getBytes());
		Intent asked = ask(R.id.linear_choose_from_gallery, theme);
		// The picked file is plain text, which cannot be decoded as a picture.
		shadowOf(theme).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
		// The gallery is the last screen started: no crop of the earlier temp picture follows.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(theme).getNextStartedActivity().getAction());
	}

	/**
	 * Builds one event from x,y pairs, one pointer per pair, with pointer ids in pair order and a
	 * shared timestamp. For a pointer going down, the caller puts its index into the action bits.
	 */
	static void touch(ViewGroup parent, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void photoMovesScalesAndRotatesUnderTheFingers() {
		PFA_Set_ImageFrame editor = StickerTextTest.openFrameEditor();
		ViewGroup frame = editor.findViewById(R.id.main_frame);
		View photo = editor.findViewById(R.id.obj_img);
		touch(frame, MotionEvent.ACTION_DOWN, 300, 400);
		touch(frame, MotionEvent.ACTION_MOVE, 340, 430);
		touch(frame, MotionEvent.ACTION_MOVE, 350, 430);
		// Translation is the total finger travel from the down point: 350 − 300 = 50 and 430 − 400
		// = 30.
		assertEquals(50, photo.getTranslationX(), 0.5);
		assertEquals(30, photo.getTranslationY(), 0.5);

		// Pointer index 1 is placed in the action bits, so the second pair is the pointer that
		// went down.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(frame, secondDown, 350, 430, 450, 430);
		// The fingers start 100 px apart horizontally and end 200 px apart vertically. The
		// distance doubles, giving scale 2, and the line between them turns from 0° to 90°.
		touch(frame, MotionEvent.ACTION_MOVE, 350, 430, 350, 630);
		touch(frame, MotionEvent.ACTION_MOVE, 350, 430, 350, 630);
		assertEquals(2, photo.getScaleX(), 0.01);
		assertEquals(2, photo.getScaleY(), 0.01);
		assertEquals(90, photo.getRotation(), 0.5);
		touch(frame, MotionEvent.ACTION_UP, 350, 430);
	}
}
