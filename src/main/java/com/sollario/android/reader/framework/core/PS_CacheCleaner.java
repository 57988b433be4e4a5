/*
 * Walks the pdf folder depth-first on a background thread and deletes every file named exactly
 * cache.pdf at any depth. Directories and all other files stay in place.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Removes, in the background, the cache.pdf files the reader streams editions into
 * (files/pdf/<pubguid>/<editionguid>/cache.pdf). Downloaded editions and saved pages stay.
 */
public class PS_CacheCleaner extends AsyncTask<Void, Void, Void> {

	private File pdfFolder;

	public PS_CacheCleaner(Context context) {
		this.pdfFolder = new File(context.getFilesDir(), "pdf");
	}

	@Override
	protected Void doInBackground(Void... params) {
		clean(pdfFolder);
		return null;
	}

	private static void clean(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable, so a run before any
		// download does nothing.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					clean(file);
				} else if (file.getName().equals("cache.pdf")) {
					file.delete();
				}
			}
		}
	}
}
