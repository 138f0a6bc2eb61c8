/*
 * Serves this app's files to other apps by content address: uri puts the file's absolute path
 * under the authority "<package>.files", and openFile maps the path back and opens it read-only.
 * Paths outside external storage are refused. Insert, update, delete and query do nothing.
 */
package com.pritevo.anycam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets another app's viewer read a snapshot or recording of this app's, by a content address it is
 * granted; a file address can't leave the app on current Android.
 */
public class FileShareProvider extends ContentProvider {

	static Uri uri(Context context, File file) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".files")
				.path(file.getPath()).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(uri.getPath());
		// The trailing "/" keeps a sibling path that only shares the prefix, such as ".../0x",
		// from passing.
		if (!file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/"))
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Only MP4 recordings and JPEG snapshots are shared, so anything else is reported as JPEG.
		return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
