/*
 * Lists the .jpg and .mp4 files found anywhere under the app's folder on external storage, newest
 * first, each row showing its path relative to that folder. collect walks the folders,
 * Mp4Manager.getFileWithoutRecording filters the result, and files and rows are built in the same
 * order, so a clicked position indexes files. A JPEG is decoded into this screen's image view; a
 * recording is offered to other apps through a FileShareProvider content address with a read
 * grant.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.file.FileValues;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import syririo.mp4.Mp4Manager;

/**
 * The snapshots and recordings on external storage, newest first, without the one being recorded;
 * a snapshot opens on this screen, a recording in the system's viewer.
 */
public class FileManagerActivity extends Activity {
	private final ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager);
		// String.valueOf turns a null PROJECT_NAME into the folder name "null" rather than
		// throwing.
		File folder = new File(Environment.getExternalStorageDirectory(), String.valueOf(FileValues.PROJECT_NAME));
		ArrayList<File> found = new ArrayList<File>();
		collect(folder, found);
		files.addAll(Arrays.asList(Mp4Manager.getFileWithoutRecording(found.toArray(new File[0]))));
		// Long.compare with b first reverses the order, so the newest modification time comes
		// first.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		ArrayList<String> rows = new ArrayList<String>();
		for (File file : files)
			rows.add(file.getPath().substring(folder.getPath().length() + 1));
		((TextView) findViewById(R.id.file_message)).setText(files.isEmpty() ? R.string.file_none : R.string.file_title);
		ListView list = (ListView) findViewById(R.id.file_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(files.get(position));
			}
		});
	}

	/**
	 * Recursive; listFiles gives null for a missing or unreadable folder, which then adds nothing.
	 */
	private static void collect(File folder, ArrayList<File> found) {
		File[] entries = folder.listFiles();
		if (entries == null)
			return;
		for (File entry : entries) {
			if (entry.isDirectory())
				collect(entry, found);
			else if (entry.getName().endsWith(".jpg") || entry.getName().endsWith(".mp4"))
				found.add(entry);
		}
	}

	private void open(File file) {
		// collect adds only .jpg and .mp4 files, so every file that is not a JPEG here is an MP4.
		if (file.getName().endsWith(".jpg")) {
			ImageView image = (ImageView) findViewById(R.id.file_image);
			image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			image.setVisibility(View.VISIBLE);
		} else {
			Intent view = new Intent(Intent.ACTION_VIEW);
			// The read grant lets the chosen viewer open the content address without its own
			// storage access.
			view.setDataAndType(FileShareProvider.uri(this, file), "video/mp4");
			view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(view, null));
		}
	}
}
