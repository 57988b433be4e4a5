// Stand-in for the bit.ly link shortener task (the shortening service can't be had here): it logs
// the link and hands it on unshortened.
package com.twitter.android;

import android.util.Log;

public class BitLyTask {

	public interface BitLyListener {
		void finished(String url);
	}

	private final String link;
	private final BitLyListener listener;

	public BitLyTask(String link, BitLyListener listener) {
		this.link = link;
		this.listener = listener;
	}

	public void execute() {
		Log.i("BitLyTask", "shorten " + link);
		listener.finished(link);
	}
}
