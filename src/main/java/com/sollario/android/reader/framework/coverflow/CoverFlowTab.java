/*
 * Base activity for a cover-flow screen: subclasses supply the adapter and item-click listener,
 * and initialise attaches them to the CoverFlow view and shows, hides or colours the header and
 * buttons from the application's settings. onCreate must run first because it creates the Handler
 * and captures the application that initialise uses. The adapter is attached 200 ms later through
 * the Handler, after the click listener and settings have been applied.
 */
package com.sollario.android.reader.framework.coverflow;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

public abstract class CoverFlowTab extends Activity
{
	protected CoverFlow coverFlow;
	protected PS_AppSettings appSettings;
	protected boolean titleMode = false;
	protected PS_Application application;
	/**
	 * Created in onCreate with no Looper argument, so it is bound to that thread and the delayed
	 * adapter runnable runs there.
	 */
	protected Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new Handler();
		application = (PS_Application) this.getApplication();
	}
	
	@Override
	public void onBackPressed() 
	{
      // Back handling is passed to the embedding activity instead of finishing this one, so this
      // activity must be hosted inside a parent.
      getParent().onBackPressed();
	};
	
	protected void initialise()
	{
		// Needs the content view already set, since the CoverFlow and the four TextViews below are
		// all looked up in the current layout.
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		
	    // getAdapter is called only when this runnable fires, not during initialise, and the cast
	    // below requires the adapter to extend BaseAdapter.
	    handler.postDelayed(new Runnable() 
	    {
	        public void run() 
	        {
	        	coverFlow.setAdapter(getAdapter());
				((BaseAdapter) coverFlow.getAdapter()).notifyDataSetChanged();
	        }
	    }, 200);
				
		coverFlow.setOnItemClickListener(getOnItemClickListener());

		appSettings = application.getAppSettingsManager().getAppSettings();
		
		TextView tv = (TextView) findViewById(R.id.cover_flow_header);
		
		// A null setting leaves the header visible; only a value that is present and not YES,
		// ignoring case, hides it.
		if (appSettings.showSelectedTitle != null && !appSettings.showSelectedTitle.equalsIgnoreCase("YES"))
		{
			tv.setVisibility(View.GONE);
		}
		
		tv = (TextView) findViewById(R.id.cover_read_button);
		
		// Each button below is hidden unless its flag equals YES ignoring case, and otherwise gets
		// a rounded background and a text colour from the settings.
		if (!appSettings.showReadButton.equalsIgnoreCase("YES"))
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			// mutate gives this button its own drawable state, so setting its colour does not
			// recolour the other buttons that load roundedborder.
			GradientDrawable roundedShape = (GradientDrawable) getResources().getDrawable(R.drawable.roundedborder).mutate();
			roundedShape.setColor(PS_Sollario.getColourCode(appSettings.btnReadBGColour));
			tv.setBackgroundDrawable(roundedShape);
			tv.setTextColor(PS_Sollario.getColourCode(appSettings.btnReadTextColour));
		}
		
		tv = (TextView) findViewById(R.id.cover_download_button);
		
		if (!appSettings.showDownloadButton.equalsIgnoreCase("YES"))
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			GradientDrawable roundedShape = (GradientDrawable) getResources().getDrawable(R.drawable.roundedborder).mutate();
			roundedShape.setColor(PS_Sollario.getColourCode(appSettings.btnDownloadBGColour));
			tv.setBackgroundDrawable(roundedShape);
			tv.setTextColor(PS_Sollario.getColourCode(appSettings.btnDownloadTextColour));
		}
		
		tv = (TextView) findViewById(R.id.cover_list_button);
		
		if (!appSettings.showListViewButton.equalsIgnoreCase("YES"))
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			GradientDrawable roundedShape = (GradientDrawable) getResources().getDrawable(R.drawable.roundedborder).mutate();
			roundedShape.setColor(PS_Sollario.getColourCode(appSettings.btnListViewBGColour));
			tv.setBackgroundDrawable(roundedShape);
			tv.setTextColor(PS_Sollario.getColourCode(appSettings.btnListViewTextColour));
		}

		tv = (TextView) findViewById(R.id.archive_refresh_button);
		
		if (!appSettings.showRefreshButton.equalsIgnoreCase("YES"))
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			GradientDrawable roundedShape = (GradientDrawable) getResources().getDrawable(R.drawable.roundedborder).mutate();
			// The refresh button takes the list-view button's background and text colours.
			roundedShape.setColor(PS_Sollario.getColourCode(appSettings.btnListViewBGColour));
			tv.setBackgroundDrawable(roundedShape);
			tv.setTextColor(PS_Sollario.getColourCode(appSettings.btnListViewTextColour));
		}
	}
	
	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();
	
	protected abstract CoverAdapter getAdapter();
}
