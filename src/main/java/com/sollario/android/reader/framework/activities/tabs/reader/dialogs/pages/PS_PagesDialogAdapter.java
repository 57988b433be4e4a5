/*
 * Supplies one grid cell per page, each showing a page label and a thumbnail fetched by URL
 * through the application's image manager. The thumbnail height is chosen once, in the
 * constructor, from the screen size class and density. That height is used both in the thumbnail
 * URL and as the image view's height, so each cell asks for an image of the height it displays.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_PagesDialogAdapter extends BaseAdapter{

	Context context;
	PS_Application application;
	String eid;
	int count;
	int imageHeight;
	
	private static final String EDITION_THUMB_INDEXURL = "http://edition.reader-service.example/get_image.aspx";
	
	/**
	 * Example: eid E, page 3 and height 150 give the base URL followed by ?h=150&eid=E&pnum=3.
	 */
	private static String getThumbUrl(String eid, int pnum, int imageHeight){
		return EDITION_THUMB_INDEXURL+"?h="+imageHeight+"&eid="+eid+"&pnum="+pnum;
	}
	
	public PS_PagesDialogAdapter(Context context, PS_Application application, String eid, int count){
		this.context = context;
		this.application = application;
		this.eid = eid;
		this.count = count;
		setupDeviceVariables();
	}
	
	/**
	 * Large screens get 170. Normal screens get 250 at extra-high density and 150 otherwise. Small
	 * screens and any other size get 150.
	 */
	private void setupDeviceVariables(){
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch(screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				this.imageHeight = 170;
			break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				DisplayMetrics metrics = new DisplayMetrics();
			    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			    display.getMetrics(metrics);
			    //If we're at a very high DPI phone, the image should be bigger since everything's bigger. 
			    if(metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH){
			    	this.imageHeight = 250;
			    } else {
			    	this.imageHeight = 150;
			    }
			break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				this.imageHeight = 150;
			break;
		default:
			this.imageHeight = 150;
		}
	}
	
	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data object or id; each cell is built from its position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		View view;
		// A recycled cell is reused as it is, so every field below is set again on each call.
		if(convertView==null){
			LayoutInflater li = LayoutInflater.from(this.context);
			view = li.inflate(R.layout.ps_pages_gv_item, parent, false);
		} else {
			view=convertView;
		}

		TextView tv = (TextView)view.findViewById(R.id.tv_page);
		tv.setText("Page "+(position+1));
		
		ImageView iv = (ImageView)view.findViewById(R.id.thumb);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
		// The layout must give the thumbnail LinearLayout params, or the cast above fails.
		lParams.height = this.imageHeight;
		iv.setLayoutParams(lParams);
		String thumb = getThumbUrl(eid, position+1,this.imageHeight);
		Log.i("imageManager","Adapter, getView: Position: "+position+" , thumb:"+thumb);
		this.application.getImageManager().loadImage(iv,thumb,true);
		
		return view;

	}
}
