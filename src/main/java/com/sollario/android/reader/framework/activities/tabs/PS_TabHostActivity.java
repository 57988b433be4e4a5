/*
 * Hosts the app's tabbed main screen. On creation it checks that the application is initialized
 * and applies fullscreen, header image, background colour and banner advert settings from the
 * loaded app settings. It then builds the tab set from the publication count and the payment flag.
 * Each tab is registered with the TabHost and in a tag-keyed map of tab info, which the tab-change
 * listener reads to show or hide the header container. Banner visibility depends on the showBanner
 * flag, device type, orientation and whether the reader tab is current. The activity registers
 * itself with the application while alive and unregisters in onDestroy.
 */
package com.sollario.android.reader.framework.activities.tabs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Splashscreen;
import com.sollario.android.reader.framework.activities.tabs.downloads.PS_DownloadsTab;
import com.sollario.android.reader.framework.activities.tabs.home.PS_HomeTab;
import com.sollario.android.reader.framework.activities.tabs.more.PS_MoreTab;
import com.sollario.android.reader.framework.activities.tabs.settings.PS_SettingsTab;
import com.sollario.android.reader.framework.activities.tabs.subs.PS_SubsTab;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.core.PS_TabInfo;
import com.sollario.android.reader.framework.thirdparty.googleanalytics.PS_GoogleAnalytics;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class PS_TabHostActivity extends TabActivity {

	private static String TAG 	= "PSREADER";

	/**
	 * These strings are both TabHost spec tags and tabInfos keys, so each must stay unique; the
	 * open methods, showHideBanner and resetTabs all select tabs through them.
	 */
	public static String HOME_TAB 	= "home_tab";
	private static String TITLES_TAB 	= "titles_tab";
	public static String ARCHIVE_TAB 	= "archive_tab";
	public static String READER_TAB 	= "reader_tab";
	private static String DOWNLOADS_TAB 	= "downloads_tab";
	public static String SUBS_TAB 		= "subs_tab";
	private static String SETTINGS_TAB 	= "settings_tab";
	private static String MORE_TAB 	= "more_tab";

	/**
	 * Set only in addTabs and never cleared, so it gates the home-tab activity lookups in addTabs
	 * and resetTabs.
	 */
	private boolean hasHomeTab = false;
	/**
	 * Becomes true only when an advert URL for the current device type is loaded; while false,
	 * every banner visibility path hides the banner.
	 */
	private boolean showBanner = false;

	private PS_Application application;
	private PS_GoogleAnalytics googleAnalytics;
	private PS_AppSettings appSettings;
	private ArrayList<PS_Publication> publications;
	private TabHost tabHost;
	/**
	 * Filled by addTab after each tab is added to the host; showHideHeader and showHideBanner
	 * ignore any tag not in it.
	 */
	private HashMap<String, PS_TabInfo> tabInfos;
	private WebView bannerAd;
	/**
	 * Last non-null tag returned by application.tabSwitch; goBack returns to this tab.
	 */
	private String lastTab;
	boolean usesPayments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "TABHOST: oncreate");
		super.onCreate(savedInstanceState);
		application = ((PS_Application)getApplication());
		// When validityCheck fails it has already launched the splash class and finished this
		// activity, so no setup runs.
		if(validityCheck())
		{
			// Fullscreen applies only when the resource flag parses as true and the application
			// reports isMidTab.
			if(Boolean.parseBoolean(getString(R.string.ps_fullscreen_mode)) && application.isMidTab)
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.ps_main);
			// Hiding the widget with GONE keeps the tabs themselves, so code can still switch tabs
			// by tag.
			boolean showTabBar = Boolean.parseBoolean(getString(R.string.ps_show_tab_bar));
			tabHost = getTabHost();
			tabHost.getTabWidget().setStripEnabled(false);
			if(!showTabBar){
				tabHost.getTabWidget().setVisibility(View.GONE);

			}
			// Created before the listener is registered and before addTabs, because the listener
			// and addTab both read it.
			tabInfos = new HashMap<String, PS_TabInfo>();
			tabHost.setOnTabChangedListener(tabChangeListener);
			((PS_Application)getApplication()).getDownloadManager().setContext(this);
			((PS_Application)getApplication()).getDownloadManager().tryResumeDownloads(this);
			((PS_Application)getApplication()).setTabActivity(this);
			appSettings = ((PS_Application)getApplication()).getAppSettingsManager().getAppSettings();
			publications = ((PS_Application)getApplication()).getPublications();

			// Without settings or publications no tabs can be built, so the user is sent to the
			// splash screen instead.
			if(appSettings != null && publications != null){

				// The analytics code is picked by device type and used only if non-empty, so
				// googleAnalytics can stay null, which onDestroy checks.
				if(((PS_Application)getApplication()).isTab){
					if(appSettings.GAIpadCode != null && appSettings.GAIpadCode.length() >0){
						googleAnalytics = ((PS_Application)getApplication()).getGoogleAnalytics();
						googleAnalytics.initialize(appSettings.GAIpadCode, getApplicationContext());
					}
				}
				else{
					if(appSettings.GAIphoneCode != null && appSettings.GAIphoneCode.length() >0){
						googleAnalytics = ((PS_Application)getApplication()).getGoogleAnalytics();
						googleAnalytics.initialize(appSettings.GAIphoneCode, getApplicationContext());
					}
				}

				if(appSettings.showHeader != null){
					// Matches "yes" in any letter case, such as "YES".
					if(appSettings.showHeader.equalsIgnoreCase("yes")){
						setHeaderImg();
					}
				}

				if(appSettings.bgColour != null){
					if(appSettings.bgColour != null){
						setBgColour(appSettings.bgColour);
					}
				}

				//Custom banner ad, used for tablet in this case.
				bannerAd = (WebView)findViewById(R.id.ps_main_banner);
				// The tablet banner is also given an initial scale of 1.
				if(((PS_Application)getApplication()).isTab){
					if(appSettings.IPadCustomAdvertURLOnOtherScreens != null && appSettings.IPadCustomAdvertURLOnOtherScreens.length() >0){
						String url = appSettings.IPadCustomAdvertURLOnOtherScreens;
						showBanner  = true;
						bannerAd .loadUrl(url);
						bannerAd.setInitialScale(1);
					}
				}
				//Custom banner ad, used for phone in this case.
				else{
					if(appSettings.CustomAdvertURLOtherScreens != null && appSettings.CustomAdvertURLOtherScreens.length() >0){
						String url = appSettings.CustomAdvertURLOtherScreens;
						showBanner = true;
						bannerAd.loadUrl(url);
					}
				}

				if(showBanner){
				}
				// Sets banner visibility once at start; later changes come from the tab listener
				// and configuration changes.
				showHideBanner();

				// Read before addTabs, which uses it to choose the trailing tabs.
				usesPayments = ((PS_Application)getApplication()).usesPayments;

				//Start of adding tabs
				addTabs();
			}
			else{
				Intent intent = new Intent(this, PS_Splashscreen.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Returns false and redirects to the application's splash class when the application is
	 * missing or not initialized; callers must skip their own work on false.
	 */
	protected boolean validityCheck(){
		boolean valid = true;

		if(application == null || !application.isInitialized){
			valid = false;

			Intent intent = new Intent(this, application.getSplashClass());
			startActivity(intent);
			finish();
		}

		return valid;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the change to the reader and archive tab activities when they exist, so they
		// can react to the new configuration.
		Activity activity = getLocalActivityManager().getActivity(READER_TAB);
		if(activity != null){
			activity.onConfigurationChanged(newConfig);
		}
		activity = getLocalActivityManager().getActivity(ARCHIVE_TAB);
		if(activity != null){
			activity.onConfigurationChanged(newConfig);
		}

		// Reloads the header so the landscape or portrait image matches the new orientation.
		if(appSettings.showHeader != null){
			if(appSettings.showHeader.equalsIgnoreCase("yes")){
				setHeaderImg(); 
			}
		}
		showHideBanner(tabHost.getCurrentTabTag());

	}

	/**
	 * Adds tabs in a fixed order: home if enabled, titles when there is more than one publication,
	 * archive, reader if enabled, then one of three trailing sets. Example: three publications
	 * with payments give titles, archive, reader, subs, more; one publication with payments gives
	 * archive, reader, downloads, subs, settings.
	 */
	private void addTabs() {

		if(((PS_Application)getApplication()).showHomeTab()){
			hasHomeTab = true;
			addTab(((PS_Application)getApplication()).getHomeTabInfo());
		}

		if(publications.size() > 1){
			addTab(TITLES_TAB, appSettings.nametitles, R.drawable.reader_tab_icon_selector, PS_TitlesTab.class, true);
		}

		addTab(((PS_Application)getApplication()).getArchiveTabInfo());
		if(((PS_Application)getApplication()).showReaderTab()){
			addTab(((PS_Application)getApplication()).getReaderTabInfo());
		}

		if(publications.size() > 1 && usesPayments){  
			// This subs tab is tagged SETTINGS_TAB, so openSettingsTab selects it in this layout.
			addTab(SETTINGS_TAB, appSettings.namesubs, R.drawable.subs_icon_selector, PS_SubsTab.class, true);
			addTab(MORE_TAB, "More", R.drawable.reader_tab_icon_selector, PS_MoreTab.class, true);
		}
		else if(usesPayments){
			addTab(DOWNLOADS_TAB, appSettings.namedownloads, R.drawable.downloads_icon_selector, PS_DownloadsTab.class, true);
			addTab(((PS_Application)getApplication()).getSubsTabInfo());
			addTab(SETTINGS_TAB, appSettings.namesettings, R.drawable.settings_icon_selector, PS_SettingsTab.class, true);
		}
		else{
			addTab(DOWNLOADS_TAB, appSettings.namedownloads, R.drawable.downloads_icon_selector, PS_DownloadsTab.class, true);
			addTab(SETTINGS_TAB, appSettings.namesettings, R.drawable.settings_icon_selector, PS_SettingsTab.class, true);
		}

		if(hasHomeTab){
			Activity activity = getLocalActivityManager().getActivity(HOME_TAB);
			// With a home tab at index 0, index 1 is the next tab added, such as titles or
			// archive.
			if(activity instanceof PS_HomeTab){
				tabHost.setCurrentTab(1);	
			}
		}
		
		// Needed because addTab puts a tag into tabInfos only after adding it to the host, so a
		// header update fired during tab creation finds no entry.
		showHideHeader(tabHost.getCurrentTabTag());
	}

	/**
	 * Builds a tab info from the given values and delegates; the TAG parameter hides the static
	 * log tag here.
	 */
	private void addTab(String TAG, String label, int icon, Class m_class, boolean showHeader){
		PS_TabInfo tabInfo = new PS_TabInfo();
		tabInfo.TAG = TAG;
		tabInfo.label = label;
		tabInfo.icon = icon;
		tabInfo.c = m_class;
		tabInfo.showHeader = showHeader;
		addTab(tabInfo);
	}


	/**
	 * Each tab's content is an intent that starts the tab info's class inside this host; its
	 * indicator is an inflated view with label and icon.
	 */
	private void addTab(PS_TabInfo tabInfo){
		Intent intent;

		intent = new Intent(this, tabInfo.c);

		TabHost.TabSpec spec = tabHost.newTabSpec(tabInfo.TAG);
		View tab = LayoutInflater.from(this).inflate(R.layout.ps_tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tab.findViewById(R.id.title);
		title.setText(tabInfo.label);
		ImageView icon = (ImageView) tab.findViewById(R.id.icon);
		icon.setImageResource(tabInfo.icon);

		spec.setIndicator(tab);
		spec.setContent(intent);
		tabHost.addTab(spec);

		// A repeated tag replaces the earlier map entry.
		tabInfos.put(tabInfo.TAG,tabInfo);
	}

	/**
	 * Rebuilds every tab and tries to return to the tab that was current, pausing the home tab
	 * while its activity may be replaced.
	 */
	public void resetTabs() {

		if(tabHost != null){
			// Saved before clearing, since clearAllTabs drops the current tag.
			String TAG = tabHost.getCurrentTabTag();
			if(hasHomeTab){
				Activity activity = getLocalActivityManager().getActivity(HOME_TAB);
				if(activity instanceof PS_HomeTab){
					((PS_HomeTab)activity).setActive(false);	
				}
			}
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
			addTabs();
			tabHost.setCurrentTabByTag(TAG);			
			// Marks and focuses the restored tab's indicator so it appears selected.
			tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab()).setSelected(true);

			//Request focus on the selected tab as well.
			tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab()).requestFocus();
			if(hasHomeTab){
				Activity activity = getLocalActivityManager().getActivity(HOME_TAB);
				if(activity instanceof PS_HomeTab){
					((PS_HomeTab)activity).setActive(true);	
				}
			}
		}

	}

	public void openReaderTab(){
		if(READER_TAB != null){
			tabHost.setCurrentTabByTag(READER_TAB);
		}
	}

	public void openDownloadsTab(){
		tabHost.setCurrentTabByTag(DOWNLOADS_TAB);
	}

	public void openArchiveTab(){
		tabHost.setCurrentTabByTag(ARCHIVE_TAB);
	}

	public void openSettingsTab(){
		tabHost.setCurrentTabByTag(SETTINGS_TAB);
	}

	public void openHomeTab(){
		tabHost.setCurrentTabByTag(HOME_TAB);
	}

	/**
	 * Dynamic settings read header_land.jpg in landscape or header_port.jpg otherwise from the app
	 * files "resources" folder; otherwise the bundled portrait drawable is used in both
	 * orientations.
	 */
	protected void setHeaderImg(){
		ImageView img = (ImageView)findViewById(R.id.main_banner);
		if(appSettings.isDynamic){
			try {
				String file = "header_port.jpg";
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					file = "header_land.jpg";
				}
				File headerImg = new File(getFilesDir() + "/resources/"+file);			
				FileInputStream is = new FileInputStream(headerImg);

				Options bfOptions=new Options();
				bfOptions.inDither=false;
				// Purgeable, input-shareable decoding lets the system reclaim the bitmap's pixel
				// memory.
				bfOptions.inPurgeable=true;
				bfOptions.inInputShareable=true;

				if (is!=null) {
					Bitmap bm = BitmapFactory.decodeStream(is,null, bfOptions);
					img.setImageBitmap(bm);
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			img.setImageResource(R.drawable.ps_header_img_port);
		}
	}

	private void setBgColour(String bgColour){
		View view = findViewById(R.id.root_container);
		// The colour string is turned into a colour int by PS_Sollario.getColourCode.
		view.setBackgroundColor(PS_Sollario.getColourCode(bgColour));
	}

	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabName) {	
			showHideHeader(tabName);
			showHideBanner(tabName);
			final String TAG = application.tabSwitch(PS_TabHostActivity.this, PS_TabHostActivity.this, tabName);
			if(TAG!=null){
				lastTab = TAG;
			}

			// The slide animation runs only when the show_tab_animation resource parses as true.
			if(Boolean.parseBoolean(getString(R.string.show_tab_animation))){
				animateView();
			}
		}
	};

	/**
	 * Set only by setResetFlag and never cleared here, so once set every later onResume calls
	 * goBack.
	 */
	boolean resetFlag = false;

	protected void animateView() {
		View current = getTabHost().getCurrentView();
		current.setAnimation(inFromRightAnimation());
	}

	public void animateViewBack() {
		View current = getTabHost().getCurrentView();
		current.setAnimation(outToRightAnimation());
	}

	/**
	 * Slides from one parent width to the right (x = +1.0) to x = 0 over 240 ms with acceleration;
	 * on a 1080 px wide parent the view starts 1080 px to the right.
	 */
	public Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromRight.setDuration(240);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Starts one parent width to the left (x = -1.0) and moves to x = 0, so the view enters from
	 * the left over 240 ms.
	 */
	public Animation outToRightAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
				);
		inFromLeft.setDuration(240);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Shows the header container when the tab's showHeader is true, hides it otherwise; unknown
	 * tags leave it unchanged.
	 */
	private void showHideHeader(String tag){
		if(tabInfos.containsKey(tag)){
			PS_TabInfo tabInfo = tabInfos.get(tag);
			View view = findViewById(R.id.ps_main_banner_container);
			if(view != null){
				if(tabInfo.showHeader){
					view.setVisibility(View.VISIBLE);
				}
				else{
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The reader tab always hides the banner; other known tags use the general rule; nothing
	 * changes when no banner is loaded or the tag is unknown.
	 */
	private void showHideBanner(String tag){
		if(tabInfos.containsKey(tag) && showBanner){
			if(tag.equals(READER_TAB)){
				hideBanner();
			}
			else{
				showHideBanner();
			}
		}
	}

	/**
	 * Tablets always show a loaded banner; phones show it only when the application does not
	 * report landscape.
	 */
	private void showHideBanner(){
		if(showBanner){
			if(((PS_Application)getApplication()).isTab)
			{
				showBanner();
			}
			else if(!((PS_Application)getApplication()).isLandscape()){
				showBanner();
			}
			else{
				hideBanner();
			}
		}
		else{
			hideBanner();
		}
	}

	private void showBanner(){
		if(bannerAd != null)
			bannerAd.setVisibility(View.VISIBLE);
	}

	private void hideBanner(){
		if(bannerAd != null)
			bannerAd.setVisibility(View.GONE);
	}

	/**
	 * Does nothing until the tab listener has recorded a tag.
	 */
	public void goBack(){
		if(lastTab != null)
			tabHost.setCurrentTabByTag(lastTab);
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "TABHOST: onresume");
		super.onResume();
		// goBack runs only after setResetFlag and a passing validity check.
		if(validityCheck()){
			if(resetFlag){
				goBack();
			}
		}
	}

	public void setResetFlag(){
		resetFlag = true;
	}

	@Override 
	protected void onDestroy() { 
		Log.i(TAG, "ondestroy");
		super.onDestroy(); 

		//Stop Google Analytics app closed call
		if(googleAnalytics != null){
			googleAnalytics.track_app_close();
			googleAnalytics.stop();
			googleAnalytics = null;
		}
		
		((PS_Application)getApplication()).setTabActivity(null);
		// Drops references to the application, host and settings once the activity is destroyed.
		application = null;
		tabHost = null;
		publications = null;
		appSettings = null;

	}
}
