/*
 * Activity styled as a dialog that lists the user's active subscriptions. onCreate sets up the
 * window and labels the title bar, then asks the subscription manager for subscriptions. When the
 * listener fires, a PS_ActiveSubsAdapter is attached to the list along with an empty view. close
 * finishes the activity and releases the adapter.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.subscription.PS_Subscription;
import com.sollario.subscription.PS_SubscriptionManager;

import java.util.ArrayList;

/**
 * Shows the active subscriptions dialog
 *
 */
public class PS_ActiveSubDialog extends Activity {
	
	private PS_Application application;

	private PS_ActiveSubsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Set custom title dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The FEATURE_NO_TITLE request above must come before setContentView, since window
		// features cannot be requested once content is set.
		setContentView(R.layout.ps_activesub_dialog);
		// The window is not touch-modal, so touches outside it reach whatever lies behind. With
		// WATCH_OUTSIDE_TOUCH, the activity also receives them as ACTION_OUTSIDE events.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		application = (PS_Application) getApplication();
		
		setLanguage();
		
		//Load the subscriptions
		application.getSubscriptionManager().getSubscriptions(new PS_SubscriptionManager.GetSubscriptionsListener() {
			@Override
			public void subscription(ArrayList<PS_Subscription> subscriptions) {
				ListView lv = (ListView)findViewById(R.id.active_subs_lv);
				
				// adapter stays null until this callback runs, which is why close checks it before
				// destroying.
				adapter = new PS_ActiveSubsAdapter(subscriptions, PS_ActiveSubDialog.this ,application);
				lv.setAdapter(adapter);
				
				//Set the empty view
				View emptyView = findViewById(R.id.active_sub_empty_view);
				// The empty view is shown when the returned list has no items.
				lv.setEmptyView(emptyView);
			}
		});
	}
	
	private void setLanguage(){
		((TextView)findViewById(R.id.ps_custom_title)).setText("Subscriptions");
		((Button)findViewById(R.id.ps_custom_title_button)).setText(application.getLanguage().close);
	}
	
	/**
	 * Takes a View so it can act as a click handler; it finishes the activity, then clears the
	 * adapter's context and application references.
	 */
	public void close(View v) {
		finish();
		if(adapter != null){
			adapter.destroy();
			adapter = null;
		}
	}
}
