/*
 * Adapts a list of search results into rows showing a page thumbnail, the result name, a localized
 * page label and an HTML summary. The list can be swapped through setResults, after which the
 * caller must call notifyDataSetChanged for the rows to refresh.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

public class PS_SearchAdapter extends BaseAdapter{

	private ArrayList<PS_SearchResult> results;
	private Context context;
	private PS_Application application;
	
	/**
	 * Search thumbnails always request height 90, unlike the page grid, whose height depends on
	 * the screen.
	 */
	private static String getThumbUrl(String eid, int pnum){
		return "http://edition.reader-service.example/get_image.aspx?h=90&eid="+eid+"&pnum="+pnum;
	}
	
	/**
	 * results must not be null, since getCount reads its size.
	 */
	public PS_SearchAdapter(ArrayList<PS_SearchResult> results, Context context, PS_Application application){
		this.results = results;
		this.context = context;
		this.application = application;
	}
	
	@Override
	public int getCount() {
		return this.results.size();
	}

	@Override
	public PS_SearchResult getItem(int position) {
		return this.results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		View view;
		// A recycled row keeps its old views, and every one of them is overwritten below.
		if(convertView==null){
			LayoutInflater li = LayoutInflater.from(this.context);
			view = li.inflate(R.layout.ps_search_box_lv_item, parent, false);
		} else {
			view=convertView;
		}
		
		PS_SearchResult result = this.results.get(position);

		ImageView iv = (ImageView)view.findViewById(R.id.thumb);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String thumb = getThumbUrl(result.eid, result.pnum);
		this.application.getImageManager().loadImage(iv,thumb);
		
		TextView tv = (TextView)view.findViewById(R.id.tv_name);
		tv.setText(result.name);
		
		TextView tvPnum = (TextView)view.findViewById(R.id.tv_pnum);
		tvPnum.setText(this.application.getLanguage().page+" "+result.pnum);
		
		TextView tvSummary = (TextView)view.findViewById(R.id.tv_summary);
		// The summary is parsed as HTML and then joined to "... " as plain text, so the markup's
		// styling does not carry into the row.
		tvSummary.setText("... "+Html.fromHtml(result.summary));
		
		return view;

	}

	public ArrayList<PS_SearchResult> getResults() {
		return results;
	}

	public void setResults(ArrayList<PS_SearchResult> results) {
		this.results = results;
	}

}
