/*
 * Lists saved editions or saved pages from the download manager's edition data source. A radio
 * group picks which, and a flipper shows child 0 for the empty message or child 1 for the list. A
 * database listener registered under TAG, each radio change and each resume all call refreshList,
 * which ends in doRefreshList running on the module's handler. One PS_SavedAdapter is created
 * lazily and then reused, with its mode switched between editions and pages. onPause and onDestroy
 * unregister the listener, and onDestroy also clears the fields.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads.module;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Module;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;

import java.util.ArrayList;

public class PS_DownloadsModule extends PS_Module {

	private static String TAG = "downloads_module";
	private PS_SavedAdapter adapter;
	private PS_EditionDataSource editionDataSource;
	private Context context;
	private PS_Application application;
	/**
	 * Results of the last query of each kind; both are handed to the adapter when it is created,
	 * so the one not yet queried is still null.
	 */
	private IndexedHashMap<String, PS_EditionModel> savedEditions;
	protected ArrayList<PS_PageModel> savedPages;
	private ListView listView;

	@Override
	public void onDestroy() {
		// Removes the listener under the same TAG it was added with.
		application.getDownloadManager().removeDbListener(TAG);
		handler = null;
		dbListener = null;
		context = null;
		application = null;
		savedEditions = null;
		savedPages = null;
		editionDataSource = null;
		if(adapter != null){
			adapter.destroy();
			adapter = null;
		}
		listView = null;
		dbListener = null;
	}

	public PS_DownloadsModule(Context context, PS_Application replicApplication){
		super(context);
		this.context = context;
		this.application = replicApplication;
		// Inflated without attaching, then added as this module's only child view.
		addView(LayoutInflater.from(context).inflate(R.layout.ps_downloads, this, false));
		
		setLanguage();

		
		// Works here although handler and dbListener are declared further down, because field
		// initializers run before the constructor body.
		replicApplication.getDownloadManager().addDbListener(TAG, dbListener);
		editionDataSource = application.getDownloadManager().getEditionDataSource();

		listView = (ListView) findViewById(R.id.downloads_list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int listviewPosition, long id) {
				PS_EditionModel edition = adapter.getItem(listviewPosition);
				if(edition.download_state == 4){		}
			}
		});
		RadioGroup rg = (RadioGroup) findViewById(R.id.rgdownloads); 
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{		
				// Any change of the checked button queries again for the newly chosen kind.
				refreshList();
			}
		});
	}
	
	private void refreshList(){
		// The background thread only posts to the handler, so the queries and adapter updates in
		// doRefreshList run on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A refresh that comes after onDestroy finds no handler or application and does nothing.
				Handler h = handler;
				if(h != null) h.post(new Runnable() {
					@Override
					public void run() {
						if(application != null) doRefreshList();
					}
				});
			}}).start();
	}
	
	private void setLanguage() {
		RadioButton rb;
		rb = (RadioButton) findViewById(R.id.rbEditions);
		rb.setText(application.getLanguage().editions);
		
		rb = (RadioButton) findViewById(R.id.rbPages);
		rb.setText(application.getLanguage().pages);
	}

	public void deleteEdition(String guid){
		application.getDownloadManager().deleteEdition(guid);
	}

	public void deletePage(String pageGuid) {
		application.getDownloadManager().deletePage(pageGuid);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the module.
	 */
	private Handler handler = new Handler();
	/**
	 * Called back by the download manager; each finished event triggers a full refresh of the
	 * visible list.
	 */
	PS_Sollario.GenericListener dbListener = new PS_Sollario.GenericListener() {
		@Override
		public void finished() {
			refreshList();
		}
		
		@Override
		public void cancelled() {
		}
	};
	
	private void doRefreshList() {
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.downloads_flipper);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgdownloads); 
		// If neither button is checked, neither branch runs and the list stays as it was.
		int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
		
		if(checkedRadioButton == R.id.rbEditions) {
			savedEditions = editionDataSource.getEditions();
			if(savedEditions.size() > 0){
				// Child 1 holds the list; child 0, used below, holds the empty-state text.
				flipper.setDisplayedChild(1);
				if(adapter == null){
					adapter = new PS_SavedAdapter(context, savedEditions, savedPages, application, this);
					adapter.setEditionMode(true);
					listView.setAdapter(adapter);
				} else {
					// The reused adapter is given the new data and mode before being told the data
					// set changed.
					adapter.setEditions(savedEditions);
					adapter.setEditionMode(true);
					adapter.notifyDataSetChanged();
				}
			} else {
				TextView tv = (TextView) findViewById(R.id.ps_downloads_empty_text);
				tv.setText(application.getLanguage().youhavenosavededitions);
				
				flipper.setDisplayedChild(0);
			}
		} else if (checkedRadioButton == R.id.rbPages) {
			savedPages = editionDataSource.getAllPages();
			if(savedPages.size() > 0){
				flipper.setDisplayedChild(1);
				if(adapter == null){
					adapter = new PS_SavedAdapter(context, savedEditions, savedPages, application, this);
					adapter.setEditionMode(false);
					listView.setAdapter(adapter);
					
				} else {
					adapter.setSavedPages(savedPages);
					adapter.setEditionMode(false);
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							
						}
					});
					
				}
			} else {
				TextView tv = (TextView) findViewById(R.id.ps_downloads_empty_text);
				tv.setText(application.getLanguage().youhavenosavedpages);

				flipper.setDisplayedChild(0);
			}
		}
	}

	public PS_EditionDataSource getEditionDataSource(){
		return editionDataSource;
	}

	public void pauseDownload(String guid){
		application.getDownloadManager().pauseEdition(guid);
	}
	
	public void resumeDownload(String guid){
		application.getDownloadManager().resumeDownload(guid);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-registers under the same TAG that onPause removed, then refreshes so changes made
		// while paused are shown.
		application.getDownloadManager().addDbListener(TAG, dbListener);
		refreshList();
	}

	@Override
	public void onPause() {
		// Stops database callbacks while paused; onResume adds the listener back and refreshes the
		// list.
		application.getDownloadManager().removeDbListener(TAG);
	}

	

}
