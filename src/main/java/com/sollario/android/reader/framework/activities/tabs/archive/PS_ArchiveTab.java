/*
 * Shows the selected publication's editions in a cover flow, with the current edition's name as a
 * header and buttons to read, download, pick from a list or refresh the publication data. doCreate
 * is reached from onCreate, from a configuration change, or from a resume in a new orientation;
 * each time the layout is inflated again first. load fetches the publication and its editions,
 * then initialise sets up the header, the selection listener and the refresh button. The one
 * editions list is shared by the adapter, the listeners and the button handlers, and each indexes
 * it by cover flow position.
 */
package com.sollario.android.reader.framework.activities.tabs.archive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.coverflow.CoverFlowTab;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

public class PS_ArchiveTab extends CoverFlowTab {

	private PS_Publication publication;
	private static String TAG = "NYDN";
	private PS_ArchiveCoverAdapter adapter;
	/**
	 * Orientation recorded by the last doCreate; onResume compares against it to decide whether to
	 * rebuild.
	 */
	private int orientation;
	private ArrayList<PS_Edition> editions;

	/**
	 * Gate for item clicks: cleared on a click and set again 300 ms later by clickHandler.
	 */
	private boolean clickable = true;
	private Handler clickHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_archive);
		doCreate();
	}

	protected void doCreate(){
		
		orientation = getResources().getConfiguration().orientation;
		// A negative selection index is reset to the first publication before load reads it.
		if( application.selectedPublication < 0){
			application.selectedPublication = 0;
		}
		load();
		clickHandler = new Handler();
		
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.ps_archive);
		doCreate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cover flow's adapter may still be waiting on the handler; it would find no editions.
		handler.removeCallbacksAndMessages(null);
		editions = null;
		publication = null;
		// Destroying the adapter drops its own reference to the editions list as well.
		if(adapter != null) adapter.destroy();
		adapter = null;
	}

	private void load() {
		publication = application.getSelectedPublication();
		if(publication != null ) {
			editions = publication.editions;
			// Only runs when a publication exists; button labels are set either way.
			initialise();
		}
		setLanguage();
	}
	
	private void setLanguage() {

		TextView tv = (TextView) findViewById(R.id.cover_download_button);
		tv.setText(application.getLanguage().download.toUpperCase());

		tv = (TextView) findViewById(R.id.cover_read_button);
		tv.setText(application.getLanguage().read.toUpperCase());

		tv = (TextView) findViewById(R.id.cover_list_button);
		tv.setText(application.getLanguage().listview.toUpperCase());

		tv = (TextView) findViewById(R.id.archive_refresh_button);
		tv.setText(application.getLanguage().refresh.toUpperCase());
	}

	@Override
	protected void initialise() {
		final TextView title = (TextView) findViewById(R.id.cover_flow_header);
		title.setTextColor(application.getTextColor());
		// With an empty list the header keeps whatever text it had.
		if(editions.size() > 0){
			title.setText(editions.get(0).name); 
		}
		super.initialise();

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter shows, so header and cover always
				// match.
				PS_Edition edition = editions.get(position);
				title.setText(edition.name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		TextView tv = (TextView) findViewById(R.id.archive_refresh_button);
		// The refresh button shows only when the setting equals YES in any case, e.g. "yes";
		// otherwise it is removed from the layout with GONE.
		if(!appSettings.showRefreshButton.equalsIgnoreCase("YES")) {
			tv.setVisibility(View.GONE);
		} else {
			// Tints the rounded border drawable with the background colour from the settings and
			// uses it as the button's background.
			GradientDrawable roundedShape = (GradientDrawable) getResources().getDrawable(R.drawable.roundedborder);
			roundedShape.setColor(PS_Sollario.getColourCode(appSettings.refreshButtonBackgroundColour));
			tv.setBackgroundDrawable(roundedShape);
			tv.setTextColor(PS_Sollario.getColourCode(appSettings.refreshButtonTextColour));
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configuration newConfig = getResources().getConfiguration();
		// Rebuilds the layout when the orientation now differs from the one recorded at the last
		// doCreate.
		if(newConfig.orientation != orientation){
			setContentView(R.layout.ps_archive);
			doCreate();
		}
		if(publication != null){
			// Reloads when the application's selected publication has changed since load, compared
			// by guid; this is skipped if no publication was ever loaded.
			if(!publication.guid.equals(application.getSelectedPublication().guid)){
				load();
			}
		}	
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(clickable){
					clickable = false;
					// The reset below is posted whether or not an edition was found, so clicks
					// always come back after 300 ms.
					PS_Edition edition = editions.get(position);
					if(edition != null){
						application.launchEdition(PS_ArchiveTab.this, edition);
					}
					// Re-enable clicks shortly afterwards to ignore repeated taps
					clickHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clickable = true;
						}
					}, 300);
				}
			}
		}; 
	}

	@Override
	protected CoverAdapter getAdapter(){
		// The previous adapter is destroyed before being replaced, so at most one adapter holds
		// the editions list.
		if(adapter != null){
			adapter.destroy();
		}
		adapter = new PS_ArchiveCoverAdapter(this, application, editions);
		return adapter;
	}


	public void openListView(View view){
		// Names go in the same order as editions, so the index the picker returns maps straight
		// back into the list.
		String[] strings = new String[editions.size()];
		for(int i = 0; i < editions.size(); i++){
			strings[i] = editions.get(i).name;
		}
		Intent intent = new Intent(this, PS_Picker.class);
		intent.putExtra("mode", 0);
		intent.putExtra("strings", strings);
		// Request code 1986 is matched again in onActivityResult.
		startActivityForResult(intent, 1986);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode carries the index chosen in the picker; negative values launch nothing.
		if(requestCode == 1986 && resultCode > -1){
			PS_Edition edition = editions.get(resultCode);
			if(edition != null){
				application.launchEdition(this, edition);
			}
		}
	}

	public void download(View view){
		// Downloads the edition under the currently selected cover, then switches to the downloads
		// tab if the showDownloadsTabImmediately string resource is "true" in any case.
		application.getDownloadManager().downloadEdition(editions.get(coverFlow.getSelectedItemPosition()), this);
		if(getString(R.string.showDownloadsTabImmediately).equalsIgnoreCase("true")){
			application.getTabActivity().openDownloadsTab();
		}
	}

	public void read(View view){
		// Reads through the adapter, which holds the same editions list, at the selected cover
		// position.
		application.launchEdition(this, adapter.getItem(coverFlow.getSelectedItemPosition()));
	}

	public void refresh(View view){

		// The dialog stays up until the refresh listener reports back; finished reloads the
		// publication and editions before dismissing, while cancelled only dismisses.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(application.getLanguage().loading);
		progressDialog.show();

		application.refreshPublicationXml(new PS_Sollario.GenericListener() {
			
			@Override
			public void finished() {
				load();
				progressDialog.dismiss();
			}
			
			@Override
			public void cancelled() {
				progressDialog.dismiss();
			}
		});
	}

}
