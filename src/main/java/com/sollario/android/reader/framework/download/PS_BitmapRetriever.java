/*
 * Wraps PS_HttpRetriever.open in an AsyncTask: the stream is decoded on a background thread and
 * closed even when decoding throws.
 */
package com.sollario.android.reader.framework.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Downloads and decodes an image in the background. The listener hears finished(bitmap) on the
 * main thread, or cancelled() when the download or the decoding fails.
 */
public class PS_BitmapRetriever extends AsyncTask<Void, Void, Bitmap> {

	public interface BitmapRetrieverListener {
		public void finished(Bitmap bitmap);
		public void cancelled();
	}

	private String url;
	private BitmapRetrieverListener listener;

	public PS_BitmapRetriever(String url, BitmapRetrieverListener listener){
		this.url = url;
		this.listener = listener;
	}

	/**
	 * Public entry point that takes no arguments in place of AsyncTask's varargs execute; like any
	 * AsyncTask, an instance can run only once.
	 */
	public void execute(){
		super.execute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream is = PS_HttpRetriever.open(url);
			try {
				// decodeStream returns null for data it cannot decode, and onPostExecute reports
				// that through cancelled, just like a failed request.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap != null){
			listener.finished(bitmap);
		}else{
			listener.cancelled();
		}
	}
}
