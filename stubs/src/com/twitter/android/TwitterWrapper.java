// Stand-in for the Twitter posting wrapper (the social sign-in and posting can't be had here): it
// logs what it is given.
package com.twitter.android;

import android.content.Context;
import android.util.Log;

public class TwitterWrapper {

	private final String key;
	private final boolean flag;

	public TwitterWrapper(Context context, boolean flag, String key, String secret) {
		this.flag = flag;
		this.key = key;
	}

	public void post(Context context, String text) {
		Log.i("TwitterWrapper", "post (key " + key + ", " + flag + "): " + text);
	}
}
