/*
 * Adapter for the active-subscription list. Each row shows the publication name found by the
 * subscription's publication GUID, an expiry date reformatted for display, and a thumbnail loaded
 * through the application's image manager. Expiry text is parsed first as a slash-separated date,
 * then as an ISO-style date with any fractional part dropped. destroy clears the context and
 * application references.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.subscription.PS_Subscription;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PS_ActiveSubsAdapter extends BaseAdapter {

	private ArrayList<PS_Subscription> subscriptions;
	private Context context;
	private PS_Application application;
	
	public PS_ActiveSubsAdapter(ArrayList<PS_Subscription> subscriptions, Context context, PS_Application application) {
		this.subscriptions = subscriptions;
		this.context = context;
		this.application = application;
	}

	public int getCount() {
		return subscriptions.size();
	}

	public PS_Subscription getItem(int position) {
		return subscriptions.get(position);
	}

	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ps_activesub_lv_item, parent, false);
		}
		
		PS_Subscription thisSub = getItem(position);
		// The displayed name comes from the publication matched by GUID, not from the subscription
		// itself.
		PS_Publication thisPub = application.getPublication(thisSub.publicationGuid);
		
		TextView tv = (TextView) convertView.findViewById(R.id.ps_sollario_sub_name);
		tv.setText(thisPub.settings.name);
		
		String str_date = thisSub.endDate;
		// When the end date is null, no formatting is done and the date TextView is not set here.
		if(str_date != null){
			try {
				DateFormat formatter ; 
				Date date ; 
				// The first attempt expects month first, shaped MM/dd/yyyy HH:mm:ss. The output
				// shows day, short month name and year, for example 05-Mar- plus the year, with
				// the month name taken from the default locale.
				formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
				date = formatter.parse(str_date);
				
				DateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy"); //If you need time just put specific format for time like 'HH:mm:ss'
				String newDate = formatter1.format(date);
				
				tv = (TextView) convertView.findViewById(R.id.ps_sollario_sub_date); 
				tv.setText("Expires: " + newDate); 
			} catch (ParseException e) {
				e.printStackTrace();
				// Fallback for ISO-style values: everything from the first dot on is dropped, so
				// T10:30:00.123 becomes T10:30:00, and the rest is parsed with a literal 'T'
				// between date and time.
				try{
					String[] strs = str_date.split("\\.");
					if(strs.length > 0){
						str_date = strs[0];
						DateFormat formatter ; 
						Date date ; 
						formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
						date = formatter.parse(str_date);
						
						DateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy"); //If you need time just put specific format for time like 'HH:mm:ss'
						String newDate = formatter1.format(date);
						
						tv = (TextView) convertView.findViewById(R.id.ps_sollario_sub_date); 
						tv.setText("Expires: " + newDate); 
					}
				}catch(Exception ex){
					// If the fallback also fails, the error is only logged and the date text stays
					// unset.
					ex.printStackTrace();
				}
			}
		}
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.ps_sollario_subs_image);
		// The thumbnail address is built by appending the publication GUID as the pbid query
		// parameter.
		application.getImageManager().loadImage(iv, getThumbUrl(thisSub.publicationGuid));
		
		return convertView;
	}
	
	private static String getThumbUrl(String pbid){
		return "http://images.example/get_image.aspx?h=120&pbid=" + pbid;
	}
	
	/**
	 * Releases the context and application; getView relies on both, so this runs from the dialog's
	 * close once the list is done.
	 */
	public void destroy(){
		context = null;
		application = null;
	}
}
