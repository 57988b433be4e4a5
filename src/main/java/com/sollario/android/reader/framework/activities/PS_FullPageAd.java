/*
 * Shows a web page passed by the caller over the whole screen and closes itself after a countdown,
 * or at once when a local broadcast of SPLASH_KILL_INTENT arrives. onCreate starts the page load,
 * registers the receiver and runs the first tick directly. Each tick shows the remaining seconds
 * and reposts itself on the main-thread handler one second later. onDestroy drops any pending tick
 * and unregisters the receiver, so neither fires on a finished activity.
 */
package com.sollario.android.reader.framework.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;

/**
 * Full-page advert: shows the "urlTarget" page for "timeDelay" seconds, counting them down, then
 * closes. The splash screen's SPLASH_KILL_INTENT broadcast closes it at once.
 */
public class PS_FullPageAd extends Activity {

	public static final String SPLASH_KILL_INTENT = "com.sollario.android.reader.framework.SPLASH_KILL";

	private Handler handler = new Handler();
	private int secondsLeft;

	private BroadcastReceiver killReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With timeDelay 3 the view shows 3, then 2, then 1 at one-second steps, and the
			// fourth run, about three seconds in, finishes. A missing or zero extra finishes on
			// the first run, from inside onCreate.
			if (secondsLeft <= 0) {
				finish();
			} else {
				((TextView) findViewById(R.id.ps_fullpagead_textview)).setText(String.valueOf(secondsLeft));
				secondsLeft--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content is set, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_fullpagead);
		WebView webView = (WebView) findViewById(R.id.ps_fullpagead_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("urlTarget"));
		secondsLeft = getIntent().getIntExtra("timeDelay", 0);
		LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter(SPLASH_KILL_INTENT));
		tick.run();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		super.onDestroy();
	}
}
