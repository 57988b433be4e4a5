/*
 * Phone counterpart of PS_WebDialog: it inflates the same ps_webview layout and calls
 * PS_WebDialog.showPage on its window's decor view, so the page load and the progress bar behave
 * the same way in both.
 */
package com.sollario.android.reader.framework.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.dialogs.PS_WebDialog;

/**
 * Full-screen page for the "url" extra (phones); the exit button closes it.
 */
public class PS_WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_webview);
		PS_WebDialog.showPage(getWindow().getDecorView(), getIntent().getStringExtra("url"));
		findViewById(R.id.webviewexit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
