/*
 * Hosts a PS_DownloadsModule as its whole content view and forwards the start, resume, pause and
 * destroy lifecycle calls to it. onDestroy releases the module before calling super, and the null
 * checks skip forwarding once the module is gone.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads;

import android.app.Activity;
import android.os.Bundle;

import com.sollario.android.reader.framework.activities.tabs.downloads.module.PS_DownloadsModule;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_DownloadsTab extends Activity {

	PS_DownloadsModule module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		module = new PS_DownloadsModule(this, (PS_Application) getApplication());
		setContentView(module);
	}
	
	@Override
	public void onBackPressed() {
	   	// Back presses go to the parent activity that hosts this tab.
	   	getParent().onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(module != null){
			module.onResume();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(module != null){
			module.onStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(module != null){
			module.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if(module != null){
			module.onDestroy();
		}
		module = null;
		super.onDestroy();
	}
	
}
