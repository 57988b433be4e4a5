// Stand-in for the Facebook sharing wrapper (the social sign-in and posting can't be had here): it
// logs what it is given.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FacebookWrapper {

	private final String apiKey;

	public FacebookWrapper(String apiKey) {
		this.apiKey = apiKey;
	}

	public void share(Context context, String link, String thumb, String description, String appName) {
		Log.i("FacebookWrapper", "share (key " + apiKey + "): " + link + " | " + thumb + " | " + description + " | " + appName);
	}

	public void onComplete(int requestCode, int resultCode, Intent data) {
		Log.i("FacebookWrapper", "onComplete " + requestCode + " " + resultCode);
	}
}
