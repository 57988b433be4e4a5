/*
 * Runs an edition text search in a dialog-style screen and returns the chosen result's edition id
 * and page number to the caller. A search starts through search(View), from the keyboard's search
 * action, or automatically at creation when the intent carries a term. Each search builds a
 * request URL, downloads and parses the reply, and shows it in a list that reuses one adapter. A
 * counter shared across searches lets only the newest reply update the list, and every close path
 * in this class hides the soft keyboard first.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.download.PS_HttpRetriever.HttpRetrieverListener;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResult;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;

public class PS_SearchBox extends Activity {

	private PS_Application application;
	private String editionGuid;
	private static String searchService = "http://search.reader-service.example/android.aspx";

	public static int SEARCH_RESULT_CODE = 1986;
	/**
	 * Starts at 0 and only grows. Each request captures the value after incrementing it, so the
	 * first search is number 1.
	 */
	private int searchCount = 0;
	
	/**
	 * The term is escaped whole, so its spaces, ampersands, hashes and equals signs stay in q.
	 * publicationSearch picks t=p over t=e, and the remaining parameters are fixed.
	 */
	private static String buildSearchUrl(String term, String eid, boolean publicationSearch){
		String termClean = Uri.encode(term);
		String url = searchService+"?q="+termClean+"&eid="+eid;
		if(publicationSearch){
			url+="&t=p";
		} else {
			url+="&t=e";
		}
		url+="&p=0&rp=50&f=360&s=r";
		return url;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets outside touches pass through and be reported as ACTION_OUTSIDE, which onTouchEvent
		// uses to close the screen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		this.setContentView(R.layout.ps_search_box);
		
		super.onCreate(savedInstanceState);
		
		this.application = (PS_Application) this.getApplication();
		
		setLanguage();

		// The launching intent must carry an extras bundle with an eid.
		editionGuid = this.getIntent().getExtras().getString("eid");
		
		final EditText et = (EditText)this.findViewById(R.id.ps_search_text);
		et.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; other actions fall through to
				// default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					PS_SearchBox.this.search(null);
					return true;
				}
				return false;
			}
		});
		
		String term = this.getIntent().getExtras().getString("term");
		if(term!=null){
			et.setText(term);
			// A term passed in the intent is searched at once. The keyboard is then hidden again
			// after a 500 ms delay, in addition to the hide done inside search.
			PS_SearchBox.this.search(null); 
			et.clearFocus();
			et.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) PS_SearchBox.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			}, 500);

			
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setLanguage(){
		TextView tv = (TextView)findViewById(R.id.ps_custom_title);
		tv.setText(this.application.getLanguage().search);
		android.widget.Button lbl_close = (android.widget.Button)findViewById(R.id.ps_custom_title_button); 
		lbl_close.setText(this.application.getLanguage().close);
		((EditText)findViewById(R.id.ps_search_text)).setHint(this.application.getLanguage().entersearchterm);
		((android.widget.Button)findViewById(R.id.ps_search_button)).setText(this.application.getLanguage().search);
	}
	
	public void close(View v){
		this.finish();
	}
	
	/**
	 * The View argument is never read, which is why onCreate can pass null. An empty term does
	 * nothing, not even tracking.
	 */
	public void search(View v){
		
		//Get text from search box
		final EditText et = (EditText)PS_SearchBox.this.findViewById(R.id.ps_search_text);
		final String term = et.getText().toString();
		
		//Make sure something was entered
		if(term.length()>0){
			
			//Track search
			this.application.trackSearch(term);
			
			//Close soft keyboard
			InputMethodManager imm = (InputMethodManager) PS_SearchBox.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			
			final int thisSearch = ++searchCount;

			//Show progress dialog
			final ProgressDialog progressDialog = new ProgressDialog(PS_SearchBox.this);
			progressDialog.setMessage(this.application.getLanguage().searching);
			progressDialog.show();
			
			//Build url and retrieve xml
			String url = buildSearchUrl(term, PS_SearchBox.this.editionGuid, false);
			PS_HttpRetriever hr = new PS_HttpRetriever(PS_SearchBox.this, url, new HttpRetrieverListener() {

				@Override
				public void finished(String xml) {
					// If the window is closing, the reply is dropped, and so is the reply to a
					// search that a later one has replaced.
					if(!PS_SearchBox.this.isFinishing()){
						progressDialog.dismiss();
						// Dismissal comes before this check, so every search's progress dialog
						// closes, even when its results are dropped. With searches 1 and 2
						// pending, reply 1 closes its dialog and then returns here.
						if(thisSearch != searchCount) return;

						//Parse xml
						PS_XmlParser parser = new PS_XmlParser();
						final PS_SearchResults results = parser.parseSearchResultsResponse(xml);

						ListView lv = (ListView)PS_SearchBox.this.findViewById(R.id.ps_search_results_lv);
						// The first reply creates the adapter. Later replies replace its list and
						// refresh it in place.
						PS_SearchAdapter adapter = (PS_SearchAdapter)lv.getAdapter();

						if(adapter==null){
							//Create adapter
							PS_SearchAdapter newAdapter = new PS_SearchAdapter(results.results,PS_SearchBox.this,((PS_Application) PS_SearchBox.this.getApplication()));
							lv.setAdapter(newAdapter);
						}else{
							adapter.setResults(results.results);
							adapter.notifyDataSetChanged();
						}

						// The listener is set again on every reply, and it reads the item from the
						// adapter at click time, so it returns an entry from the list currently
						// shown.
						lv.setOnItemClickListener(new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> lvIn, View view, int position, long id) {
								PS_SearchAdapter thisAdapter = (PS_SearchAdapter) lvIn.getAdapter();
								PS_SearchResult result = thisAdapter.getItem(position);

								//Return result
								Intent intent = new Intent();
								intent.putExtra("eid",result.eid);
								intent.putExtra("pnum",result.pnum);
								setResult(SEARCH_RESULT_CODE, intent);
								PS_SearchBox.this.finish();
							}								

						});

						ViewFlipper flipper = (ViewFlipper)PS_SearchBox.this.findViewById(R.id.ps_results_flipper);
						// Child 1 is shown for an empty result list and child 0 otherwise.
						if(results.results.size()<=0){
							flipper.setDisplayedChild(1);
						} else {
							flipper.setDisplayedChild(0);
						}
					}

				}

				@Override
				public void cancelled() {

				}
			});

			// Each search sends its own request; only the latest one's reply is shown.
			hr.execute();

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		if (MotionEvent.ACTION_OUTSIDE == evt.getAction()) {
			this.finish();

			return true;
		}

		return super.onTouchEvent(evt);
	}

	@Override
	public void finish() {
		// Closing through close, through an outside touch or by picking a result all passes
		// through here, so the keyboard is hidden before the screen ends.
		EditText et = (EditText)PS_SearchBox.this.findViewById(R.id.ps_search_text);
		InputMethodManager imm = (InputMethodManager) PS_SearchBox.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		super.finish();
	}

	/**
	 * Callback shape that carries an edition id and a page number.
	 */
	public static interface SearchClickListener{
		public void click(String eid, int pnum);
	}

}
