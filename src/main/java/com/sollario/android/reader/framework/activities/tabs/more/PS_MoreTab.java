/*
 * Hosts the downloads and settings screens inside one tab. A two-entry list is child 0 of a
 * ViewFlipper, and a chosen PS_Module is added as child 1. The module field holds the open module;
 * the activity forwards resume, pause and destroy to it and tears it down when back is pressed.
 * Back on the bare list goes to the parent activity.
 */
package com.sollario.android.reader.framework.activities.tabs.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.downloads.module.PS_DownloadsModule;
import com.sollario.android.reader.framework.activities.tabs.settings.module.PS_SettingsModule;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Module;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

/**
 * The "More" tab: a list of the downloads and settings entries. Choosing one shows its module in
 * the flipper; back closes the module and returns to the list.
 */
public class PS_MoreTab extends Activity {

	private PS_Application application;
	private ViewFlipper flipper;
	private PS_Module module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_more);
		application = (PS_Application) getApplication();
		PS_AppSettings appSettings = application.getAppSettingsManager().getAppSettings();
		flipper = (ViewFlipper) findViewById(R.id.more_view_flipper);

		// The order here fixes the click mapping below: position 0 builds the downloads module and
		// any other position builds the settings module.
		String[] names = { appSettings.namedownloads, appSettings.namesettings };
		ListView list = (ListView) findViewById(R.id.more_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.ps_picker_list_item, R.id.picker_list_item_tv, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					showModule(new PS_DownloadsModule(PS_MoreTab.this, application));
				} else {
					showModule(new PS_SettingsModule(PS_MoreTab.this, application));
				}
			}
		});
	}

	/**
	 * A fresh module is built on each choice. addView has to come first, because child 1 exists
	 * only once the module is added after the list; the module is shown before it gets onStart and
	 * onResume.
	 */
	private void showModule(PS_Module newModule) {
		module = newModule;
		flipper.addView(module);
		flipper.setDisplayedChild(1);
		module.onStart();
		module.onResume();
	}

	/**
	 * Reverses showModule: pause before destroy, as the activity lifecycle does, then the view is
	 * removed and the field cleared, so back and the lifecycle hooks fall through to their
	 * no-module paths.
	 */
	private void closeModule() {
		flipper.setDisplayedChild(0);
		module.onPause();
		module.onDestroy();
		flipper.removeView(module);
		module = null;
	}

	@Override
	public void onBackPressed() {
		if(module != null){
			closeModule();
		} else {
			// With no module open, back is handed to the parent activity that hosts this tab.
			getParent().onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(module != null){
			module.onResume();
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
		// Only destroy is called here, without onPause, because the activity's own onPause has
		// already paused the module.
		if(module != null){
			module.onDestroy();
			module = null;
		}
		super.onDestroy();
	}
}
