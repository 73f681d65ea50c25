/*
 * Stand-in for the system's media provider. Robolectric's own fake refuses the _data column, which
 * the real provider still takes from apps that target Android 9 and below, as this one does; this
 * stand-in takes each insert and hands back the new row's Uri. Tests install it with
 * Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY).
 */
package com.brararel.flycamera.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class LegacyMediaProvider extends ContentProvider {

	private long rows = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, ++rows);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
