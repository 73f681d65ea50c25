/*
 * Drives stickers and text bubbles on two screens, the frame editor PFA_Set_ImageFrame and the
 * erase screen PFA_T_EraseActivity, through clicks, grid picks and single-finger touches sent to
 * the container. Results are checked on the picture getFrameBitmape() renders, by counting pixels
 * near a colour. Each new sticker or text becomes the container's last child, which lastChild
 * relies on. Every touch is followed by idle(10), so posted work runs before the next event.
 */
package com.brararel.flycamera;

import static com.brararel.flycamera.FlyCameraTest.idle;
import static com.brararel.flycamera.FlyCameraTest.near;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.brararel.Textview.PFA_BubbleTextView;
import com.brararel.sticker.PFA_Sticker_time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stickers and text on the frame editor and the erase screen. */
@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {

	/**
	 * The colour expected where the first sticker in the grid is drawn.
	 */
	static final int STICKER = 0xFFFFC107;

	/**
	 * Position and a 400 by 300 gray bits are set after the theme screen is built and before the
	 * editor, which shows them as it starts; the editor is built without an intent.
	 */
	static PFA_Set_ImageFrame openFrameEditor() {
		Robolectric.buildActivity(PFA_Select_theme.class).setup();
		PFA_Select_theme.Position = 0;
		PFA_Utils.bits = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		PFA_Utils.bits.eraseColor(Color.GRAY);
		PFA_Set_ImageFrame editor = Robolectric.buildActivity(PFA_Set_ImageFrame.class).setup().get();
		idle(10);
		return editor;
	}

	static void touch(ViewGroup container, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle(10);
	}

	/**
	 * Sends down, a move to the midpoint, a move to the end, then up. Equal start and end points
	 * make a tap, which the tests use to select an item or open its editor.
	 */
	static void drag(ViewGroup container, float x0, float y0, float x1, float y1) {
		touch(container, MotionEvent.ACTION_DOWN, x0, y0);
		touch(container, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(container, MotionEvent.ACTION_MOVE, x1, y1);
		touch(container, MotionEvent.ACTION_UP, x1, y1);
	}

	static View lastChild(ViewGroup container) {
		return container.getChildAt(container.getChildCount() - 1);
	}

	/**
	 * Opens the sticker panel, checks it offers three stickers, picks the first, and checks that
	 * the panel is hidden again.
	 */
	static void addSticker(View screen, GridView grid) {
		screen.findViewById(R.id.btn_sticker).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sticker_layout).getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.sticker_layout).getVisibility());
		idle(10);
	}

	/**
	 * Only every second row and column is checked, so the count is about a quarter of the matching
	 * pixels; the tests' thresholds are on that scale.
	 */
	static int count(Bitmap picture, int color) {
		int found = 0;
		for (int y = 0; y < picture.getHeight(); y += 2) {
			for (int x = 0; x < picture.getWidth(); x += 2) {
				if (near(color, picture.getPixel(x, y))) {
					found++;
				}
			}
		}
		return found;
	}

	/** Adds a text through the add-text dialog: refused while empty, then in the picked colour. */
	static void addText(View screen, String text, int color) {
		screen.findViewById(R.id.btn_addtext).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// OK with an empty tag must show the toast and leave the dialog open.
		dialog.findViewById(R.id.img_ok).performClick();
		assertEquals("Tag can not be empty", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.img_show_fonts).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_fonts).getVisibility());
		GridView fonts = dialog.findViewById(R.id.grid_change_font_style);
		// The font grid holds one style; picking it hides the font list and brings the text panel
		// back.
		assertEquals(1, fonts.getAdapter().getCount());
		fonts.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_text).getVisibility());

		// The colour is picked before typing, and the edit field must already show it.
		pickColor(dialog, color);
		EditText edit = dialog.findViewById(R.id.edt_tag);
		assertEquals(color, edit.getCurrentTextColor());
		edit.setText(text);
		dialog.findViewById(R.id.img_ok).performClick();
		assertFalse(dialog.isShowing());
		idle(10);
	}

	static void pickColor(Dialog textDialog, int color) {
		textDialog.findViewById(R.id.btn_change_text_color).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's swatches carry their colour int as the view tag, so the boxed color finds
		// the matching swatch.
		picker.getWindow().getDecorView().findViewWithTag(color).performClick();
	}

	@Test
	public void stickerIsAddedMovedScaledAndDeleted() {
		PFA_Set_ImageFrame editor = openFrameEditor();
		ViewGroup frame = editor.findViewById(R.id.main_frame);
		addSticker(editor.getWindow().getDecorView(), editor.findViewById(R.id.grid_view1));
		assertTrue(lastChild(frame) instanceof PFA_Sticker_time);
		int cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
		// A new sticker is placed at the frame's centre, where the rendered picture must show its
		// colour.
		assertTrue(near(STICKER, editor.getFrameBitmape().getPixel(cx, cy)));

		drag(frame, cx, cy, cx + 150, cy + 100);
		Bitmap moved = editor.getFrameBitmape();
		assertTrue(near(STICKER, moved.getPixel(cx + 150, cy + 100)));
		// After a drag of (150, 100), the old area above-left of the centre no longer shows the
		// sticker.
		assertFalse(near(STICKER, moved.getPixel(cx - 40, cy - 40)));

		// The capture took it out of edit: a tap selects it again, then its handles work. The
		// delete handle sits on the top-left corner of the 120 px sticker.
		PFA_Sticker_time sticker = (PFA_Sticker_time) lastChild(frame);
		drag(frame, cx + 150, cy + 100, cx + 150, cy + 100);
		// The tap selects the sticker. The down at (cx+90, cy+40) is 60 px left of and above its
		// new centre (cx+150, cy+100): the top-left corner of a 120 px sticker, where the delete
		// handle sits.
		touch(frame, MotionEvent.ACTION_DOWN, cx + 90, cy + 40);
		assertNull(sticker.getParent());

		// The scale-and-rotate handle sits on the bottom-right corner.
		addSticker(editor.getWindow().getDecorView(), editor.findViewById(R.id.grid_view1));
		int before = count(editor.getFrameBitmape(), STICKER);
		drag(frame, cx, cy, cx, cy);
		// The tap selects the new sticker at the centre; (cx+60, cy+60) is its bottom-right
		// corner. That corner moves from about 84.9 px from the centre (√(60²+60²)) to about 144.2
		// px (√(120²+80²)), about 1.7 times as far, so the area grows about 2.9 times.
		drag(frame, cx + 60, cy + 60, cx + 120, cy + 80);
		assertTrue(count(editor.getFrameBitmape(), STICKER) > before * 2);
	}

	/** The centre of the pixels of a colour, e.g. of a handle drawn in edit. */
	static float[] find(View view, int color) {
		// Renders the view at its own size and averages the coordinates of every matching pixel;
		// with no match, n stays 0 and both results are NaN.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(picture));
		float sx = 0, sy = 0, n = 0;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				if (near(color, picture.getPixel(x, y))) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		return new float[] { sx / n, sy / n };
	}

	@Test
	public void textIsAddedEditedOnTapAndDeleted() {
		PFA_Set_ImageFrame editor = openFrameEditor();
		ViewGroup frame = editor.findViewById(R.id.main_frame);
		addText(editor.getWindow().getDecorView(), "Hi", Color.RED);
		PFA_BubbleTextView bubble = (PFA_BubbleTextView) lastChild(frame);
		assertEquals("Hi", bubble.getmStr());
		assertTrue(count(editor.getFrameBitmape(), Color.RED) > 50);

		// The capture took the text out of edit: the first tap selects it, the second edits it.
		int cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
		Dialog added = ShadowDialog.getLatestDialog();
		// The first tap only selects the text, so no new dialog appears; the second tap opens the
		// edit dialog holding the current text.
		drag(frame, cx, cy, cx, cy);
		assertSame(added, ShadowDialog.getLatestDialog());
		drag(frame, cx, cy, cx, cy);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText edit = dialog.findViewById(R.id.edt_tag);
		assertEquals("Hi", edit.getText().toString());
		edit.setText("Yo");
		pickColor(dialog, Color.BLUE);
		dialog.findViewById(R.id.img_ok).performClick();
		assertEquals("Yo", bubble.getmStr());
		Bitmap edited = editor.getFrameBitmape();
		assertTrue(count(edited, Color.BLUE) > 50);
		// After the edit the text is drawn in blue only, with no red pixels left.
		assertEquals(0, count(edited, Color.RED));

		drag(frame, cx, cy, cx, cy);
		// The tap selects the bubble again so its delete handle is drawn; find locates the handle
		// in the bubble's own drawing, and those coordinates are sent to the frame.
		float[] delete = find(bubble, 0xFFC62828);
		touch(frame, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
		assertNull(bubble.getParent());
	}

	@Test
	public void editedTextKeepsItsOwnColour() {
		FlyCameraTest.setUpCamera();
		PFA_T_EraseActivity erase = FlyCameraTest.openErase();
		View screen = erase.getWindow().getDecorView();
		ViewGroup frame = erase.findViewById(R.id.fleditor);
		int cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
		addText(screen, "Red", Color.RED);
		// "Red" is moved 300 px down, leaving the centre free for "Green".
		drag(frame, cx, cy, cx, cy + 300);
		addText(screen, "Green", Color.GREEN);
		drag(frame, cx, cy + 300, cx, cy + 300);
		// These two taps land on "Red". Confirming its edit dialog unchanged must keep it red,
		// even though green was the last colour picked.
		drag(frame, cx, cy + 300, cx, cy + 300);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit.isShowing());
		edit.findViewById(R.id.img_ok).performClick();
		Bitmap picture = erase.getFrameBitmape();
		assertTrue(count(picture, Color.RED) > 50);
		assertTrue(count(picture, Color.GREEN) > 50);
	}

	@Test
	public void eraseScreenSavesItsStickerAndText() {
		FlyCameraTest.setUpCamera();
		PFA_T_EraseActivity erase = FlyCameraTest.openErase();
		View screen = erase.getWindow().getDecorView();
		addSticker(screen, erase.findViewById(R.id.grid_view1));
		addText(screen, "Fly", Color.GREEN);
		// ok saves the picture and starts a screen with its path in "ImagePath"; the file must
		// show both the sticker and the green text.
		erase.findViewById(R.id.ok).performClick();
		Intent saved = Shadows.shadowOf(erase).getNextStartedActivity();
		Bitmap picture = BitmapFactory.decodeFile(saved.getStringExtra("ImagePath"));
		assertTrue(count(picture, STICKER) > 1000);
		assertTrue(count(picture, Color.GREEN) > 50);
	}
}
