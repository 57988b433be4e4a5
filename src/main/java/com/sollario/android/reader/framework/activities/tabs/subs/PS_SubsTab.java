/*
 * The button text comes from the app settings' namesubs, and a click goes to
 * PS_Application.showSubsDialog with this activity as the host.
 */
package com.sollario.android.reader.framework.activities.tabs.subs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Subscriptions tab content: one button that opens the subscription dialog.
 */
public class PS_SubsTab extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_subscriptiontab);
		// Declared final so the click listener can capture it.
		final PS_Application application = (PS_Application) getApplication();
		TextView button = (TextView) findViewById(R.id.ps_custom_subs_button);
		button.setText(application.getAppSettingsManager().getAppSettings().namesubs);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.showSubsDialog(PS_SubsTab.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is always handed to the parent activity hosting the tab, since this tab has no
		// inner screens to close.
		getParent().onBackPressed();
	}
}
