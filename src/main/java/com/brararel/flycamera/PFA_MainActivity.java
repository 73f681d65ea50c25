/*
 * Home screen with three entries: the camera screen, theme selection and the saved collection. A
 * "more" button opens a popup with share, rate and more-apps actions. OnClickMore builds a new
 * popup on each tap and registers the activity itself as the click listener for the popup rows.
 * onClick therefore depends on pwindow having been set by that handler. Back sends the user to the
 * device home screen instead of finishing the activity.
 */
package com.brararel.flycamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

public class PFA_MainActivity extends Activity implements OnClickListener {
	RelativeLayout Fly, Pic, Mycreation;
	PopupWindow pwindow;
	String more_link, share_link;
	ImageView btn_more, pop_bg_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfa_activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		Fly = (RelativeLayout) findViewById(R.id.btn_fly);
		Pic = (RelativeLayout) findViewById(R.id.btn_pic);
		Mycreation = (RelativeLayout) findViewById(R.id.btn_mycreation);
		more_link = getResources().getString(R.string.more_link);
		share_link = getResources().getString(R.string.share_link);
		pop_bg_img = (ImageView) findViewById(R.id.pop_bg_img);

		btn_more = (ImageView) findViewById(R.id.btn_more);

		btn_more.setOnClickListener(OnClickMore);
		// Runtime permissions apply only from API 23. Only the write-storage permission is
		// checked, but when it is missing, camera permission is requested together with it under
		// request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA }, 1);

			}
		}
		Fly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), PFA_T_CameraActivity.class));

			}
		});
		Pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
                Intent i= new Intent(getApplicationContext(),
						PFA_Select_theme.class);
				
					startActivity(i);
				

			}
		});
		Mycreation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),
						PFA_Save_Image_collection.class);
				startActivity(i);

			}
		});
	}

	View.OnClickListener OnClickMore = new OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {

			pwindow = new PopupWindow(PFA_MainActivity.this);
			// The popup is given a background so that, together with setOutsideTouchable below, a
			// touch outside it dismisses it.
			pwindow.setBackgroundDrawable(new BitmapDrawable());
			View customView = getLayoutInflater().inflate(
					R.layout.pfa_pop_window, null);
			pwindow.setContentView(customView);

			LinearLayout rlSetting = (LinearLayout) customView
					.findViewById(R.id.llSetting);
			LinearLayout rlRate = (LinearLayout) customView
					.findViewById(R.id.llRate);
			LinearLayout rlMore = (LinearLayout) customView
					.findViewById(R.id.llMore);
			rlSetting.setOnClickListener(PFA_MainActivity.this);
			rlRate.setOnClickListener(PFA_MainActivity.this);
			rlMore.setOnClickListener(PFA_MainActivity.this);
			pwindow.setFocusable(true);
			pwindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			pwindow.setOutsideTouchable(true);
			// The popup opens 20 pixels below the more button.
			pwindow.showAsDropDown(v, 0, 20);
			// pop_bg_img acts as a backdrop while the popup is open; the dismiss listener hides it
			// again however the popup closes.
			pop_bg_img.setVisibility(View.VISIBLE);

			pwindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					pop_bg_img.setVisibility(View.GONE);
				}
			});

		}
	};

	@Override
	public void onClick(View v) {

		// Only the popup rows use this listener, so pwindow is always set when one of these cases
		// runs.
		switch (v.getId()) {

		// Despite its id, this row shares a text invitation. The package name is appended directly
		// after share_link, with no separator.
		case R.id.llSetting: {

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "Try this awesome application "
					+ getResources().getString(R.string.app_name)
					+ " .click the link to download now" + share_link
					+ getPackageName();

			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share using"));
			pwindow.dismiss();
			break;
		}

		// The popup is dismissed before the external screen opens, using the same share_link plus
		// package name as a view URI.
		case R.id.llRate: {
			pwindow.dismiss();

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(share_link
					+ getPackageName())));
			break;
		}

		case R.id.llMore: {
			pwindow.dismiss();

			// more_link comes from string resources and is opened as-is by any app that handles
			// ACTION_VIEW.
			Uri uri = Uri.parse(more_link);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
			break;

		}

		pwindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				pop_bg_img.setVisibility(View.GONE);

			}
		});

	}

	@Override
	public void onBackPressed() {

		// The launcher is brought to the front in a new task. This activity is not finished and
		// stays in its task.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
}
