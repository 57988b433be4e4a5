/*
 * Extends CoverFlowTab. onCreate sets titleMode, installs the layout and calls initialise, which
 * colours the header, runs the base set-up and then keeps the header in step with the selected
 * cover. The overrides getAdapter and getOnItemClickListener supply the flow's adapter and click
 * handling. The adapter reads the application's publication list, so a position in the flow, in
 * the header lookup and in selectedPublication all index that same list. The adapter is kept so
 * onDestroy can release it.
 */
package com.sollario.android.reader.framework.activities.tabs.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.coverflow.CoverFlowTab;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

/**
 * Cover flow of the publications, each shown by its latest edition's cover (the publication's
 * image when it has no editions) with its name in the header. Choosing one makes it the selected
 * publication and opens the archive tab on it.
 */
public class PS_TitlesTab extends CoverFlowTab {

	private TitlesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set ahead of initialise, so it is already true when the base class's set-up runs.
		titleMode = true;
		setContentView(R.layout.ps_titles);
		initialise();
	}

	@Override
	protected void initialise() {
		final TextView title = (TextView) findViewById(R.id.cover_flow_header);
		title.setTextColor(application.getTextColor());
		super.initialise();
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes application.getPublications() directly, the same list the
				// adapter was built from, so header and cover stay matched only while that list
				// keeps its order.
				title.setText(application.getPubName(application.getPublications().get(position)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null){
			adapter.destroy();
			adapter = null;
		}
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored as the selected publication index before switching tabs,
				// so it is already set when openArchiveTab runs.
				application.selectedPublication = position;
				application.getTabActivity().openArchiveTab();
			}
		};
	}

	@Override
	protected CoverAdapter getAdapter() {
		// Each call builds a new adapter and keeps only the latest one in the field, which is the
		// one onDestroy releases.
		adapter = new TitlesAdapter(this, application, application.getPublications());
		return adapter;
	}

	private static class TitlesAdapter extends CoverAdapter {

		private ArrayList<PS_Publication> publications;

		/**
		 * initialize() runs last, after the list is stored, and sets coverHeight, which
		 * getThumbUrl puts into every image request.
		 */
		TitlesAdapter(Context c, PS_Application replicApplication, ArrayList<PS_Publication> publications) {
			super(c, replicApplication);
			this.publications = publications;
			initialize();
		}

		@Override
		protected String getThumbUrl(int position) {
			// The image request carries coverHeight as h. It then adds pbid with the publication
			// guid when editions is empty, or otherwise eid with the editionguid of the first
			// entry in editions.
			PS_Publication publication = getItem(position);
			// A publication with no editions shows the publication's own image.
			return "http://images.example/get_image.aspx?h=" + coverHeight + (publication.editions.isEmpty()
					? "&pbid=" + publication.guid : "&eid=" + publication.editions.get(0).editionguid);
		}

		@Override
		public int getCount() {
			return publications.size();
		}

		@Override
		public PS_Publication getItem(int position) {
			return publications.get(position);
		}
	}
}
