/*
 * Shows a dialog-style screen with a grid of page thumbnails for one edition and returns the
 * picked page number to the caller. The edition id and page count come from the launching intent's
 * extras, which must be present. Touches outside the window are reported rather than blocked, and
 * any such touch closes the screen without setting a result.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_PagesDialog extends Activity {
	
	private PS_Application application;
	
	public static int PAGES_RESULT_CODE = 1987;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ps_pages_box);
		super.onCreate(savedInstanceState);
		
		
		
		
		//Get intent variables
		String eid = this.getIntent().getExtras().getString("eid");
		int pageCount = this.getIntent().getExtras().getInt("pageCount");
		
		// Lets touches outside the window reach whatever is behind it. Together with the next
		// flag, these touches are reported here as ACTION_OUTSIDE.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		application = (PS_Application) this.getApplication();
		
		
		// Relies on the application field assigned just above.
		this.setLanguage();

		//Get application
		PS_Application application = (PS_Application)getApplication();
		
		//Build thumbnail grid view
		PS_PagesDialogAdapter adapter = new PS_PagesDialogAdapter(PS_PagesDialog.this,application,eid,pageCount);
		GridView gv = (GridView)findViewById(R.id.ps_pages_grid);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Grid positions start at 0, so the first thumbnail returns pnum 1 together with
				// PAGES_RESULT_CODE.
				intent.putExtra("pnum", position+1);
				setResult(PAGES_RESULT_CODE, intent);
				finish();
			}
		});
	}
	 
	@SuppressWarnings("deprecation")
	private void setLanguage(){
		TextView tv = (TextView)findViewById(R.id.ps_custom_title);
		tv.setText(this.application.getLanguage().selectapage); 
		android.widget.Button lbl_close = (android.widget.Button)findViewById(R.id.ps_custom_title_button); 
		lbl_close.setText(this.application.getLanguage().close);
	}

	public void close(View v){
		this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		if (MotionEvent.ACTION_OUTSIDE == evt.getAction()) {
			this.finish();

			return true;
		}

		return super.onTouchEvent(evt);
	}
}
