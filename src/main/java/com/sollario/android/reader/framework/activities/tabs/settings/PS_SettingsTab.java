/*
 * Hosts the settings screen as an embedded activity: it builds a PS_SettingsModule view from the
 * shared PS_Application, shows it, hands Back to the parent activity, and tears the module down on
 * destroy.
 */
package com.sollario.android.reader.framework.activities.tabs.settings;

import android.app.Activity;
import android.os.Bundle;

import com.sollario.android.reader.framework.activities.tabs.settings.module.PS_SettingsModule;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_SettingsTab extends Activity {
	
	PS_SettingsModule module;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    module = new PS_SettingsModule(this, ((PS_Application)getApplication()));
	    setContentView(module);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		module.onDestroy();
		module = null;
	}
	
	 @Override
	 public void onBackPressed() {
		 // Back goes to the enclosing activity, so the parent handles navigation instead of this
		 // child finishing itself.
		 getParent().onBackPressed();
	 }

}
