/*
 * doInBackground fetches the URL through open and turns the body into text with readText;
 * PS_BitmapRetriever and PS_ResourceRetriever reuse these two helpers. Any exception becomes a
 * null result, and onPostExecute maps null to cancelled, so every failure looks the same to the
 * listener. The context argument is not kept.
 */
package com.sollario.android.reader.framework.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL's body as text in the background (a plain GET). The listener hears
 * finished(body) on the main thread, or cancelled() on any failure.
 */
public class PS_HttpRetriever extends AsyncTask<Void, Void, String> {

	public interface HttpRetrieverListener {
		public void finished(String result);
		public void cancelled();
	}

	private String url;
	private HttpRetrieverListener listener;

	public PS_HttpRetriever(Context context, String url, HttpRetrieverListener listener){
		this.url = url;
		this.listener = listener;
	}

	/**
	 * Starts the task with no parameters; an instance can run only once.
	 */
	public void execute(){
		super.execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return readText(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	static String readText(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Copies 4 KB at a time until read returns -1, keeping the whole body in memory.
			// Decoding as UTF-8 happens only at the end, so a multi-byte character split across
			// two reads stays intact.
			while((read = is.read(buffer)) != -1){
				bytes.write(buffer, 0, read);
			}
			return bytes.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/** Opens a GET on the URL and gives the body of a 2xx answer; any other answer fails. */
	static InputStream open(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// getResponseCode sends the request and waits for the status. A 404 or 304 fails here and
		// drops the connection. A 204 passes and yields an empty body, which readText turns into
		// an empty string, not null.
		int code = connection.getResponseCode();
		if(code < 200 || code >= 300){
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + address);
		}
		return connection.getInputStream();
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			listener.finished(result);
		}else{
			listener.cancelled();
		}
	}
}
