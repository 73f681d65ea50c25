/*
 * Stand-in for the system's media provider. Robolectric's own fake refuses the _data column, which
 * the real provider still takes from apps that target Android 9 and below, as this one does, and it
 * answers no "scan_file" call, which the platform makes to turn such an app's file Uri for the
 * camera app into a content Uri. This stand-in keeps a row for each insert and each scanned file,
 * hands back the row's Uri, and opens the row's file. Tests install it with
 * Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY).
 */
package com.brararel.flycamera.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class LegacyMediaProvider extends ContentProvider {

	private final List<String> files = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		files.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, files.size());
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		// arg is the file's path.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(files.get((int) ContentUris.parseId(uri) - 1));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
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
