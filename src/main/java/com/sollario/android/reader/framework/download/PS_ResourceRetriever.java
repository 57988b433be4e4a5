/*
 * Same shape as PS_HttpRetriever, but it reads from the app's raw resources. doInBackground opens
 * the rawId resource and hands it to PS_HttpRetriever.readText, which closes it. The params passed
 * to execute and the context argument are not used.
 */
package com.sollario.android.reader.framework.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;


/**
 * Reads a raw resource as text in the background. The listener hears finished(text) on the main
 * thread, or failed() when it cannot be read.
 */
public class PS_ResourceRetriever extends AsyncTask<Object, Void, String> {

	public interface ResourceRetrieverListener {
		public void finished(String result);
		public void failed();
	}

	private Resources res;
	private int rawId;
	private ResourceRetrieverListener listener;

	public PS_ResourceRetriever(Context context, Resources res, int rawId, ResourceRetrieverListener listener){
		this.res = res;
		this.rawId = rawId;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			// An unknown rawId makes openRawResource throw Resources.NotFoundException, which the
			// catch turns into null, and the listener then hears failed.
			return PS_HttpRetriever.readText(res.openRawResource(rawId));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			listener.finished(result);
		}else{
			listener.failed();
		}
	}
}
