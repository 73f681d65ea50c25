/*
 * Drives the saved-picture screens under Robolectric. Pictures are written as JPEGs into the Fly
 * Camera folder on external storage. The collection is opened by clicking the main screen's button
 * and building the activity from the intent that click started. Each check then reads the next
 * started activity, the latest toast or the picture file.
 */
package com.brararel.flycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** My creations and a saved picture. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/**
	 * Writes a new, unpainted bitmap of width by width pixels as a JPEG at quality 90 and returns
	 * the file.
	 */
	static File save(String name, int width) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "Fly Camera");
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static PFA_Save_Image_collection openCollection() {
		// Building from the intent the main screen actually started tests the hand-off in the same
		// way the app makes it.
		PFA_MainActivity main = Robolectric.buildActivity(PFA_MainActivity.class).setup().get();
		main.findViewById(R.id.btn_mycreation).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PFA_Save_Image_collection.class, open).setup().get();
	}

	@Test
	public void missingFolderToastsAndCloses() {
		// No picture is saved in this test, so the collection has nothing to show.
		PFA_Save_Image_collection collection = openCollection();
		assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
		assertTrue(collection.isFinishing());
	}

	@Test
	public void gridShowsNewestNameFirstAndOpensThePicture() throws IOException {
		// Saved out of name order; the grid is expected to list them by name, highest number
		// first.
		save("fly_1000.jpg", 10);
		File newest = save("fly_4000.jpg", 1600);
		save("fly_3000.jpg", 30);
		save("fly_2000.jpg", 20);
		PFA_Save_Image_collection collection = openCollection();
		GridView grid = collection.findViewById(R.id.gridView1);
		assertEquals(4, grid.getAdapter().getCount());
		// A large picture is sampled down to no less than a third of the 720 px screen.
		int[] widths = { 400, 30, 20, 10 };
		// Halving 1600 gives 800 and then 400, and one more halving would give 200, which is under
		// the 240 px third. So the first width is 400, while the small pictures keep their own
		// widths.
		for (int i = 0; i < 4; i++) {
			assertEquals(widths[i], ((Bitmap) grid.getAdapter().getItem(i)).getWidth());
		}
		// Position 0 is the newest picture, and the display screen receives its path under
		// image_path.
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(collection).getNextStartedActivity();
		assertEquals(newest.getPath(), open.getStringExtra("image_path"));

		collection.findViewById(R.id.back).performClick();
		assertEquals(PFA_MainActivity.class.getName(),
				shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the display screen directly, with only the image_path extra and without going through
	 * the grid.
	 */
	static PFA_Display_image_collection display(File picture) {
		Intent open = new Intent().putExtra("image_path", picture.getPath());
		return Robolectric.buildActivity(PFA_Display_image_collection.class, open).setup().get();
	}

	static String nextScreen(PFA_Display_image_collection screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void pictureScreenSharesAndDeletesOnYes() throws IOException {
		File picture = save("fly_1000.jpg", 30);
		PFA_Display_image_collection screen = display(picture);
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgView)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());

		screen.findViewById(R.id.img_share).performClick();
		// The started intent is a chooser, and the share intent itself sits in its EXTRA_INTENT.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));

		screen.findViewById(R.id.img_delete).performClick();
		assertTrue(screen.alert_dialog.isShowing());
		// No closes the dialog and keeps the file; the second round, with yes, deletes the file,
		// toasts and returns to the collection.
		screen.btn_no.performClick();
		assertFalse(screen.alert_dialog.isShowing());
		assertTrue(picture.exists());

		screen.findViewById(R.id.img_delete).performClick();
		screen.btn_yes.performClick();
		assertFalse(picture.exists());
		assertEquals("Image Deleted Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(PFA_Save_Image_collection.class.getName(), nextScreen(screen));
	}

	@Test
	public void pictureScreenGoesHomeOrBack() throws IOException {
		PFA_Display_image_collection screen = display(save("fly_1000.jpg", 30));
		screen.findViewById(R.id.img_home).performClick();
		assertEquals(PFA_MainActivity.class.getName(), nextScreen(screen));

		// A second file name gives the second screen its own picture.
		screen = display(save("fly_2000.jpg", 30));
		screen.findViewById(R.id.btnback).performClick();
		assertEquals(PFA_Save_Image_collection.class.getName(), nextScreen(screen));
	}
}
