/*
 * Runs removeAll off the main thread, then keeps the task open until no download is running.
 * onPostExecute therefore tells the listener only after a running download's data has also gone.
 */
package com.sollario.android.reader.framework.core;

import android.os.AsyncTask;

import com.sollario.android.reader.framework.download.PS_DownloadManager;

/**
 * Clears every saved edition, saved page and their files in the background. It goes through the
 * download manager, which first stops a running download and clears once that download has ended,
 * and tells the listener when all is gone.
 */
public class PS_DataClearer extends AsyncTask<Void, Void, Void> {

	private PS_Application application;
	private PS_Sollario.GenericListener listener;

	public PS_DataClearer(PS_Application application, PS_Sollario.GenericListener listener) {
		this.application = application;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		PS_DownloadManager downloadManager = application.getDownloadManager();
		downloadManager.removeAll();
		// A running download is cleared from its cancellation callback on the main thread.
		while (downloadManager.downloadInProgress()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.finished();
	}
}
