/*
 * Drives PFA_MainActivity under Robolectric. It checks the permission request made at start, that
 * each menu button starts its own screen, and that the three entries of the "more" popup start
 * share, rate and more-apps intents and hide the popup again. It also checks that back starts the
 * home screen instead of finishing. Each test builds a fresh activity through start().
 * getNextStartedActivity hands back started intents one at a time, so each check reads the intent
 * its own click started.
 */
package com.brararel.flycamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start and the "more" popup. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Creates, starts and resumes a new activity on each call, so whatever the activity requests
	 * at start has already happened when this returns.
	 */
	static PFA_MainActivity start() {
		return Robolectric.buildActivity(PFA_MainActivity.class).setup().get();
	}

	@Test
	public void startAsksForStorageAndCamera() {
		// The request code 1 and the exact order of the two permissions are both part of what is
		// checked.
		ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
				request.requestedPermissions);
	}

	@Test
	public void startWithStorageGrantedAsksNothing() {
		// Granting only storage before start is enough for no request at all, even though camera
		// stays ungranted; getLastRequestedPermission then gives null.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertNull(shadowOf(start()).getLastRequestedPermission());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		PFA_MainActivity main = start();
		// Buttons and screens are paired by index: btn_fly opens the camera screen, btn_pic the
		// frame grid, btn_mycreation the saved collection.
		int[] buttons = { R.id.btn_fly, R.id.btn_pic, R.id.btn_mycreation };
		Class<?>[] screens = { PFA_T_CameraActivity.class, PFA_Select_theme.class, PFA_Save_Image_collection.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Clicks btn_more, reads the popup from the activity's pwindow field, and checks that it and
	 * the pop_bg_img background are shown. It then taps the entry with id entry, checks that both
	 * are hidden again, and returns the intent that entry started.
	 */
	static Intent pick(PFA_MainActivity main, int entry) {
		main.findViewById(R.id.btn_more).performClick();
		PopupWindow popup = main.pwindow;
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pop_bg_img).getVisibility());
		popup.getContentView().findViewById(entry).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, main.findViewById(R.id.pop_bg_img).getVisibility());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void morePopupSharesRatesAndShowsMoreApps() {
		PFA_MainActivity main = start();
		// Both the share text and the rate Uri are built from the share_link string followed by
		// this app's package name.
		String storeLink = main.getString(R.string.share_link) + main.getPackageName();

		// The started intent carries the real send intent in EXTRA_INTENT, so the action, type and
		// text are read from that inner intent.
		Intent share = pick(main, R.id.llSetting).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storeLink));

		Intent rate = pick(main, R.id.llRate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(storeLink), rate.getData());

		Intent more = pick(main, R.id.llMore);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse(main.getString(R.string.more_link)), more.getData());
	}

	@Test
	public void backGoesToTheHomeScreen() {
		PFA_MainActivity main = start();
		// Back must start an intent with the home category and leave the activity running rather
		// than finishing it.
		main.onBackPressed();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}
}
