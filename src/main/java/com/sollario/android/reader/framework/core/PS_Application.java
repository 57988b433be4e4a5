/*
 * Acts as the process-wide state holder and service hub for the reader app, living from onCreate
 * until onTerminate and shared by every activity through the application context. onCreate detects
 * the screen class, initializes settings, notifications, downloads and device info; later,
 * downloadPublicationsXml fills the publications list, appReady creates the image manager, and
 * initializePayments builds the subscription and billing managers from those publications. Opening
 * an edition runs through getEdition, a permission check in requestDownloadPermission, and then
 * the registered tab activity's reader tab. Subclasses customize behaviour by overriding the
 * protected factory methods, the tab info getters and the URL builders.
 */
package com.sollario.android.reader.framework.core;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Splashscreen;
import com.sollario.android.reader.framework.activities.PS_WebActivity;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.home.PS_HomeTab;
import com.sollario.android.reader.framework.activities.tabs.reader.PS_Reader;
import com.sollario.android.reader.framework.activities.tabs.subs.PS_SubsTab;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.dialogs.PS_WebDialog;
import com.sollario.android.reader.framework.download.PS_DownloadManager;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.download.PS_ResourceRetriever;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.thirdparty.googleanalytics.PS_GoogleAnalytics;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.languages.PS_Language;
import com.sollario.billing.PS_BillingManager;
import com.sollario.billing.PS_ProductItem;
import com.sollario.billing.google.Billing;
import com.sollario.omniture.PS_Omniture;
import com.sollario.subscription.PS_SubscriptionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PS_Application extends Application{

	/**
	 * Page that the reader opens on; launchEdition overwrites it just before switching to the
	 * reader tab.
	 */
	public int selectedPage = 1;
	public Boolean usesPayments = false;
	public String PACKAGE_NAME = "";
	public String APP_VERSION = "";
	public String OS_VERSION = "";
	public String MODEL = "";
	public String DEVICE_ID = "";
	public boolean isInitialized = false;
	
	public boolean isInitialized() {
		return isInitialized;
	}

	public void setInitialized(boolean isInitialized) {
		this.isInitialized = isInitialized;
	}

	public boolean isTab = false;
	public boolean isMidTab = false;
	/**
	 * Index into publications, with -1 meaning no publication is selected; getSelectedPublication
	 * returns null in that case.
	 */
	public int selectedPublication = -1;
	protected PS_Language language;
	/**
	 * When filled by downloadPublicationsXml, positions match the order of the app settings'
	 * publication entries, and an entry stays null until its response is parsed.
	 */
	public ArrayList<PS_Publication> publications = new ArrayList<PS_Publication>();
	private PS_Edition selectedEdition;
	protected PS_ImageManager imageManager;
	protected PS_NotificationHelper notificationHelper;
	protected PS_DownloadManager downloadManager;
	protected PS_BillingManager billingManager;
	protected PS_SubscriptionManager subscriptionManager;
	private PS_WebDialog dialogBox;
	
	/**
	 * Lazily defaults to the first edition of the first publication, so at least one publication
	 * holding at least one edition must be loaded before the first call if nothing was set.
	 */
	public PS_Edition getSelectedEdition() {
		if(selectedEdition == null){
			PS_Publication publication = publications.get(0);
			selectedEdition = publication.editions.get(0);
		}
		return selectedEdition;
	}

	public void setSelectedEdition(PS_Edition selectedEdition) {
		this.selectedEdition = selectedEdition;
	}

	/**
	 * Products keyed by productID in insertion order; it stays null until setProducts or
	 * addProduct runs.
	 */
	protected LinkedHashMap<String,PS_ProductItem> list;	

	/**
	 * Default no-op callbacks; initializePayments(Activity, listener) or setListener replaces
	 * them, and whichever listener is current when the payments resource finishes loading is
	 * handed to the billing manager.
	 */
	protected PS_BillingManager.BillingListener billingListener = new PS_BillingManager.BillingListener() {
		
		@Override
		public void finished(Boolean subsStatus) {

		}

		@Override
		public void cancelled() {

		}

		@Override
		public void failed() {

		}
	};
	
	public Boolean getUsesPayments() {
		return usesPayments;
	}

	public void setUsesPayments(Boolean usesPayments) {
		this.usesPayments = usesPayments;
	}
	
	private boolean isDynamic = false;

	public boolean isDynamic(){
		return isDynamic;
	}
	
	protected PS_GoogleAnalytics googleAnalytics;
	protected PS_Omniture omniture;
	protected PS_AppSettingsManager appSettingsManager;
	protected PS_TabHostActivity tabActivity;
	
	public PS_Application(){}
	
	public PS_Omniture getOmniture() {
		return omniture;
	}
	
	public PS_TabHostActivity getTabActivity() {
		return tabActivity;
	}

	public void setTabActivity(PS_TabHostActivity tabActivity) {
		this.tabActivity = tabActivity;
	}

	/**
	 * Lazily creates the settings manager, so onCreate and any earlier caller share the same
	 * instance.
	 */
	public PS_AppSettingsManager getAppSettingsManager() {
		if(appSettingsManager == null)
			appSettingsManager = new PS_AppSettingsManager(this);
		return appSettingsManager;
	}

	public PS_GoogleAnalytics getGoogleAnalytics() {
		if(googleAnalytics == null)
			googleAnalytics = new PS_GoogleAnalytics();
		return googleAnalytics;
	}
	
	public PS_Language getLanguage(){
		return language;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		isTab = isTablet();
		isMidTab = isMidTablet();
		// The resource string is parsed with Boolean.parseBoolean, so any text other than a
		// case-insensitive "true" leaves isDynamic false.
		isDynamic = Boolean.parseBoolean( getResources().getString( R.string.ps_is_dynamic ) );
		appSettingsManager = getAppSettingsManager();
		appSettingsManager.initialize();
		notificationHelper = new PS_NotificationHelper(this);
		downloadManager = initializeDownloadManager();
		initializeOmniture();
		
		language = new PS_Language(getApplicationContext());
		
		
		// getPackageInfo throws a checked exception, and a failure at any step leaves that field
		// and every later field at its empty-string default.
		try {
			PACKAGE_NAME = getPackageName();
		    APP_VERSION = getPackageManager().getPackageInfo( getPackageName(), 0).versionName;
		    OS_VERSION = Build.VERSION.RELEASE;
		    MODEL = Build.MODEL;
		    DEVICE_ID = getDeviceID(this);
		    
		}catch(Exception e){ e.printStackTrace(); }		
	}
	
	private PS_Reader readerTab;
	
	//Methods which handle google analytics
	public void trackEdition(String pid, String eid){
		// These tracking helpers do nothing until the googleAnalytics field has been assigned, for
		// example through getGoogleAnalytics.
		if(googleAnalytics != null){
			googleAnalytics.track_edition_launch(pid, eid);
		}
	}
	
	public void trackDownload(String pid, String eid){
		if(googleAnalytics != null){
			googleAnalytics.track_edition_download(pid, eid);
		}
	}
	
	public void trackPage(String editionName, String pages, Boolean isDownloaded){
		if(googleAnalytics != null){
			googleAnalytics.track_page_turn(editionName, pages, isDownloaded);
		}
	}
	
	public void trackFacebookShare(String publicationGuid, String editionGuid, int pnum){
		if(googleAnalytics != null){
			googleAnalytics.track_social_share(publicationGuid, editionGuid, pnum, PS_GoogleAnalytics.FACEBOOK);
		}
	}
	
	public void trackTwitterShare(String publicationGuid, String editionGuid, int pnum){
		if(googleAnalytics != null){
			googleAnalytics.track_social_share(publicationGuid, editionGuid, pnum, PS_GoogleAnalytics.TWITTER);
		}
	}
	
	public void trackEmailShare(String publicationGuid, String editionGuid, int pnum){
		if(googleAnalytics != null){
			googleAnalytics.track_social_share(publicationGuid, editionGuid, pnum, PS_GoogleAnalytics.EMAIL);
		}
	}
	
	public void trackSearch(String term){
		
	}
	
	/**
	 * Called once startup data is ready; getImageManager returns null before this, and the manager
	 * is built from the current app settings.
	 */
	public void appReady(){
		isInitialized = true;
		imageManager = new PS_ImageManager(this, appSettingsManager.getAppSettings());
	}	
	
	@Override
	public void onTerminate(){
		super.onTerminate();
		imageManager.destroy();
		imageManager = null;
		notificationHelper = null;
		downloadManager.destroy();
		downloadManager = null;
		publications.clear();
		publications = null;
		appSettingsManager.destroy();
		appSettingsManager = null;
		tabActivity = null;
	}
	
	//Initializers
	protected void initializeOmniture(){
	
	}
	
	//Builds a device id from the telephony and Android ids
	protected String getDeviceID(Context context){
	    // Concatenating each id onto an empty string turns a null id into the text null, so
	    // hashCode never sees a null.
	    final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	    // The UUID takes androidId's hash as its high long; its low long is tmDevice's hash
	    // shifted into the upper 32 bits, OR-ed with tmSerial's hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String deviceId = deviceUuid.toString();
	    
	    return deviceId;
	}
	
	/**
	 * Initializes the payments and product list, including subscriptionmanager and billing
	 */
	public void initializePayments(Activity ctx, PS_BillingManager.BillingListener listener) {
		// Stores the listener first so that the asynchronous product load started by
		// initializePayments(ctx) hands this listener to the billing manager.
		billingListener = listener;
		initializePayments(ctx);
	}

	/**
	 * Initializes the payments and product list, including subscriptionmanager and billing
	 */
	public void initializePayments(Activity ctx){
		
		// Publication GUIDs are read from the current list, so publications must already be
		// loaded; an empty list gives the subscription manager no GUIDs.
		ArrayList<String> publicationGuids = new ArrayList<String>();
		for(PS_Publication thisPub : getPublications()){
			publicationGuids.add(thisPub.guid);
		}
		
		String serverUrl = getResources().getString(R.string.serverurl);
		subscriptionManager = getSubscriptionsManager(publicationGuids, serverUrl);

		billingManager = new PS_BillingManager();
		
		// res and currentBillingActivity must be set before loadPayments, because the retriever
		// reads res and the completion callback initializes billing against
		// currentBillingActivity.
		res = getResources();
		currentBillingActivity = ctx;
		loadPayments();
	}
	
	/**
	 * Returns a new instance of a subscription manager
	 */
	protected PS_SubscriptionManager getSubscriptionsManager(ArrayList<String> publicationGuids, String serverUrl){
		// Uses DEVICE_ID as set in onCreate, so an override that runs earlier would see an empty
		// string.
		return new PS_SubscriptionManager(this,publicationGuids,DEVICE_ID, serverUrl,getPackageName());
	}
	
	public void flagReader(){
		if(readerTab != null)
			readerTab.editionFlag = true;		
	}
	
	protected Activity currentBillingActivity;
	private Resources res;
	/**
	 * Replacing the activity before the payments resource finishes means billing initializes
	 * against this newer activity.
	 */
	public void registerNewBillingActivity(Activity ctx){
		this.currentBillingActivity = ctx;
		if(!billingManager.isInitialized()){
		}
	}
	
	public void setListener(PS_BillingManager.BillingListener listener){
		billingListener = listener;
	}
	
	/**
	 * Loads the raw payments resource and initializes billing with its products
	 */
	protected void loadPayments(){
		// Reads the raw payments resource asynchronously; parsing and billing setup happen later
		// in resourceListener.finished.
		PS_ResourceRetriever retriever = new PS_ResourceRetriever(this,res, R.raw.payments, resourceListener);
		retriever.execute(new Object());
		
	}
	
	private PS_ResourceRetriever.ResourceRetrieverListener resourceListener = new PS_ResourceRetriever.ResourceRetrieverListener(){

		@Override
		public void finished(String result) {
			
			// Expects a root object with an optional currencySymbol and a required items array;
			// any missing or mistyped field throws, so no products are stored and billing is not
			// initialized.
			try {
				JSONObject jsonObjRoot = new JSONObject(result);
				
				if(jsonObjRoot.has("currencySymbol"))
					currencySymbol = jsonObjRoot.getString("currencySymbol");
				
				JSONArray rootArr = jsonObjRoot.getJSONArray("items");
				LinkedHashMap<String, PS_ProductItem> items = new LinkedHashMap<String, PS_ProductItem>();
				
				for(int i = 0;i<rootArr.length(); i++){
					JSONObject jsonObj = rootArr.getJSONObject(i);
					
					String productID = jsonObj.getString("productID");
					String publicationGUID = jsonObj.getString("publicationGUID");
					String title = jsonObj.getString("title");
					String description = jsonObj.getString("description");
					String type = jsonObj.getString("type");
					
					// Maps the type text to a code, for example "months" gives 2 and
					// "singlepayment" gives 0; any other text keeps -1.
					int subscriptionType = -1;
					
					if(type.equals("days")){
						subscriptionType = 1;
					}else if(type.equals("months")){
						subscriptionType = 2;
					}else if(type.equals("years")){
						subscriptionType = 3;
					}else if(type.equals("singlepayment")){
						subscriptionType = 0;
					}
					
					int quantity = jsonObj.getInt("quantity");
					String price = jsonObj.getString("price");
					
					PS_ProductItem productItem = new PS_ProductItem(productID, publicationGUID, title, description, subscriptionType, quantity, price, Billing.Managed.UNMANAGED);
					// Items are keyed by productID, so a repeated ID replaces the earlier item's
					// value while keeping the earlier insertion position.
					items.put(productItem.productID, productItem);
				}
				setProducts(items);
				// Runs only after the whole item list parsed, and uses the activity and listener
				// current at completion time rather than at request time.
				billingManager.initialize(currentBillingActivity,getProducts(), billingListener);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}

		@Override
		public void failed() {
			
		}
		
	};
	
	//Getters and setters for funcitonality in this class
	/**
	 * Returns the PS_BillingMangager associated with this Application
	 */
	public PS_BillingManager getBillingManager(){
		return billingManager;
	}

	public PS_SubscriptionManager getSubscriptionManager(){
		return subscriptionManager;
	}
		
	public LinkedHashMap<String, PS_ProductItem> getProducts() {
		return list;
	}
	
	/**
	 * Creates the map on first use so products can be added before or without setProducts.
	 */
	public void addProduct(PS_ProductItem item){
		if(list == null) list = new LinkedHashMap<String, PS_ProductItem>();
		list.put(item.productID, item);
	}

	public void setProducts(LinkedHashMap<String, PS_ProductItem> list) {
		this.list = list;
	}	
	
	//Retrieve and construct download, and image managers
	protected PS_DownloadManager initializeDownloadManager() {
		return new PS_DownloadManager(this, notificationHelper);
	}

	public PS_ImageManager getImageManager(){
		return imageManager;		
	}
	
	public PS_DownloadManager getDownloadManager(){
		return downloadManager;		
	}
	
	public void setDownloadManager(PS_DownloadManager downloadManager){
		this.downloadManager = downloadManager;		
	}
	
	/**
	 * Looks up the in-memory publications first, matching both GUIDs case-insensitively, then
	 * falls back to the download manager's stored edition data.
	 */
	public PS_Edition getEdition(String pid, String eid){
		for(PS_Publication publication : publications){
			if(publication.guid.equalsIgnoreCase(pid)){
				if(publication.editions != null){
					for(PS_Edition edition : publication.editions){
						if(edition.editionguid.equalsIgnoreCase(eid)){
							return edition;
						}
					}
				}				
			}
		}
		
		PS_EditionModel thisEdition = getDownloadManager().getEditionDataSource().getEdition(eid);
		PS_Edition edition = null;
		
		// The fallback edition carries only date, GUIDs and page count; the stored name goes into
		// date and the numeric page count becomes a string, for example 24 becomes "24". It
		// returns null when neither source knows the edition.
		if(thisEdition != null){
			edition = new PS_Edition();
			edition.date = thisEdition.name;
			edition.editionguid = thisEdition.guid;
			edition.pubguid = thisEdition.pubGuid;
			edition.pages = String.valueOf(thisEdition.pageCount);
		}		
		
		return edition;
	}
	
	public PS_Publication getSelectedPublication(){
		// Returns null when the index is -1 or the list is empty; an index equal to or past the
		// size is not guarded.
		return selectedPublication > -1 && publications.size() != 0 ? publications.get(selectedPublication) : null;
	}
	
	/**
	 * Matches only a large screen layout at high density, and the context must be an Activity
	 * because it is cast to reach the window manager.
	 */
	public boolean isGalaxyTab(Context context){
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		    display.getMetrics(metrics);

		    int screenDensity = metrics.densityDpi;
		    if (screenDensity == DisplayMetrics.DENSITY_HIGH) {
		        return true;
		    }
		}
		return false;
	}
	
	public boolean isMidTablet(){
		// True only for the large size class, while isTablet also accepts xlarge, so an xlarge
		// device is a tablet but not a mid tablet.
		return ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public boolean isTablet(){
	    boolean xlarge = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	

	public boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // A null active network counts as unavailable.
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	//PS Library Methods
	public void refreshPublicationXml(final PS_Sollario.GenericListener listener){
		// When no publication is selected, it reports finished at once without any request.
		final PS_Publication thisPublication = getSelectedPublication();
		if(thisPublication != null){
			
			PS_HttpRetriever httpRetriever = new PS_HttpRetriever(this,"http://mobile.reader.example/list_editions_android.aspx?publicationguid=" + thisPublication.guid, new PS_HttpRetriever.HttpRetrieverListener(){

				@Override
				public void finished(String result) {
					PS_XmlParser parser = new PS_XmlParser();
					// Parses the response with the existing publication's settings and replaces
					// the selected entry in place, so the list keeps its positions.
					PS_Publication publication = parser.parsePublicationListResponse(result,thisPublication.settings);
					publications.set(selectedPublication, publication);						
					listener.finished();
				}

				@Override
				public void cancelled() {
					listener.cancelled();
				}				
			});

			httpRetriever.execute();
		}else{
			listener.finished();
		}
	}

	public void downloadPublicationsXml(final PS_Sollario.GenericListener listener) {
		// Clears the list and adds one null placeholder per configured publication, so each
		// response can be stored at its own index with set, whatever order the responses arrive
		// in.
		publications.clear();
		PS_AppSettings appSettings = appSettingsManager.getAppSettings();
		// The counter is built with the total count and the listener, and each parsed response
		// decrements it once; with three publications it starts at 3.
		final PS_Counter counter = new PS_Counter(appSettings.publications.size(),listener);
		for(int i = 0;i < appSettings.publications.size(); i++){
			final int position = i;
			publications.add(null);
			final PS_PublicationSettings publicationSettings = appSettings.publications.get(i);
			String listeditionsurl = getEditionListURL(publicationSettings.GUID);
			PS_HttpRetriever httpRetriever = new PS_HttpRetriever(this, listeditionsurl, new PS_HttpRetriever.HttpRetrieverListener(){

				@Override
				public void finished(String result) {
					PS_XmlParser parser = new PS_XmlParser();
					PS_Publication publication = parser.parsePublicationListResponse(result,publicationSettings);
					publications.set(position, publication);						
					counter.dec();
				}

				@Override
				public void cancelled() {
					// A cancelled request reports to the caller directly and does not decrement
					// the counter.
					listener.cancelled();
				}				
			});

			httpRetriever.execute();
		}
	}

	public ArrayList<PS_Publication> getPublications(){
		return publications;	
	}
	
	/**
	 * Case-insensitive GUID match; returns null when no publication matches.
	 */
	public PS_Publication getPublication(String pubGuid){
		for(PS_Publication publication : publications){
			if(publication.guid.equalsIgnoreCase(pubGuid))
				return publication;
		}
		return null;
	}

	public void setPublications(ArrayList<PS_Publication> publications) {
		this.publications = publications;
	}
	

	public int getTextColor(){
		
		PS_AppSettings appSettings = appSettingsManager.getAppSettings();
		
		// Falls back to the code for "ffffff" when settings hold no selected colour.
		return appSettings.selectedColour != null ? PS_Sollario.getColourCode(appSettings.selectedColour) : PS_Sollario.getColourCode("ffffff");
	}
	
	public PS_TabInfo getArchiveTabInfo(){
		PS_AppSettings appSettings = appSettingsManager.getAppSettings();
		
		PS_TabInfo tabInfo = new PS_TabInfo();
		tabInfo.TAG = PS_TabHostActivity.ARCHIVE_TAB;
		tabInfo.label = appSettings.namearchive;
		tabInfo.icon = R.drawable.archive_tab_icon_selector;
		tabInfo.c = PS_ArchiveTab.class;
		// The archive tab's label comes from app settings, so app settings must be loaded before
		// the tab host asks for it.
		tabInfo.showHeader = true;
		
		return tabInfo;		
	}
	
	public boolean showReaderTab(){
		return true;
	}
	
	public PS_TabInfo getReaderTabInfo(){
		
		PS_AppSettings appSettings = appSettingsManager.getAppSettings();
		
		PS_TabInfo tabInfo = new PS_TabInfo();
		tabInfo.TAG = PS_TabHostActivity.READER_TAB;
		tabInfo.label = appSettings.namereader;
		tabInfo.icon = R.drawable.reader_tab_icon_selector;
		tabInfo.c = PS_Reader.class;
		tabInfo.showHeader = false;
		
		return tabInfo;
	}
	
	/**
	 * The home tab is off by default, and its label is fixed text rather than a value from
	 * settings.
	 */
	public boolean showHomeTab(){
		return false;
	}
	
	public PS_TabInfo getHomeTabInfo(){
		
		PS_TabInfo tabInfo = new PS_TabInfo();
		tabInfo.TAG = PS_TabHostActivity.HOME_TAB;
		tabInfo.label = "Home";
		tabInfo.icon = R.drawable.home_icon_selector;
		tabInfo.c = PS_HomeTab.class;
		tabInfo.showHeader = true;
		
		return tabInfo;
	}

	public PS_TabInfo getSubsTabInfo(){
		
		PS_AppSettings appSettings = appSettingsManager.getAppSettings();
		
		PS_TabInfo tabInfo = new PS_TabInfo();
		tabInfo.TAG = PS_TabHostActivity.SUBS_TAB;
		tabInfo.label = appSettings.namesubs;
		tabInfo.icon = R.drawable.subs_icon_selector;
		tabInfo.c = PS_SubsTab.class;
		tabInfo.showHeader = true;
		
		return tabInfo;
	}
	
	public Class getTabHostActivity(){
		return PS_TabHostActivity.class;
	}
	

	public Class getSplashClass(){
		return PS_Splashscreen.class;
	}
	
	
	//PDF functions
	public String getPDFUrl(String eid, int pageNum){
		return "http://pdf.reader.example/get_pdf_page.aspx?eid=" + eid + "&pnum=" + pageNum;
	}
	
	

	protected String getEditionListURL(String pid){
		return "http://mobile.reader.example/list_editions_android.aspx?publicationguid=" + pid;
	}
	
	public String getAppSettingsURL(){
		String user = getResources().getString(R.string.ps_app_user);
		String pass = getResources().getString(R.string.ps_app_pass);
		return "https://mobile.reader.example/get_app_xml.aspx?u=" + user + "&p=" + pass;
	}
	
	public String getFilePath(String eid, int pageNum){
		// Builds a per-page path under the app files directory; for eid "abc" and page 3 this
		// gives the files directory followed by "/pdf//abc//3.pdf".
		return getFilesDir() + "/pdf//" + eid + "//" + pageNum + ".pdf";
	}
	
	public String getFullEditionPath(String eid){
		return getFilesDir() + "/pdf//" + eid + "//full.pdf";
	}

	public void showSubsDialog(Context context) {
		if(context != null){
			Intent subsOverlayIntent = new Intent(context, PS_SubscriptionDialog.class);
			// Sends the forcerefresh extra as true on every launch of the subscription dialog.
			subsOverlayIntent.putExtra("forcerefresh", true);
			context.startActivity(subsOverlayIntent);
		}
	}
	
	public String tabSwitch(Context context, PS_TabHostActivity parent, String tabId){
		// The subs tab never becomes the selected tab: the host goes back, the subscription dialog
		// opens and null is returned, while every other tab id passes through unchanged.
		if(tabId.equalsIgnoreCase(PS_TabHostActivity.SUBS_TAB)){
			parent.goBack();
			showSubsDialog(context);
			return null;
		}else{
			return tabId;
		}
	}

	/**
	 * Returns the first edition of the first publication, or null when the list is empty or its
	 * first entry is still a placeholder.
	 */
	public PS_Edition getLatestEdition() {
		if(publications.size() > 0){
			PS_Publication pub = publications.get(0);
			if(pub != null){
				PS_Edition edition = pub.editions.get(0);
				if(edition != null)
					return edition;
				else
					return null;
			}else
				return null;
		}else
			return null;
	}
	
	public void downloadLatestEdition(Context context, PS_Sollario.DownloaderListener currentDownloadListener){
		if(publications.size() > 0){
			PS_Publication pub = publications.get(0);
			PS_Edition ed = pub.editions.get(0);
			// Sets the listener on the download manager before starting the download so that
			// progress for this edition reaches the caller.
			getDownloadManager().setCurrentDownloadListener(currentDownloadListener);
			getDownloadManager().downloadEdition(ed, context);
		}
	}
	
	public void readLatestEdition(Context context){
		if(publications.size() > 0){
			PS_Publication pub = publications.get(0);
			PS_Edition ed = pub.editions.get(0);
			launchEdition(context, ed.pubguid, ed.editionguid);
		}
	}
	
	public void requestDownloadPermission(Context context, String pid, String eid, PS_SubscriptionManager.AllowAccessListener listener){
		
		// Access is granted immediately unless payments are on and the publication's usesPayments
		// setting is "YES" in any case; requires pid to match a loaded publication and
		// initializePayments to have created the subscription manager.
		if(!usesPayments){
			listener.allowAccess();
		}else{
			PS_Publication thisPub = getPublication(pid);
			if(thisPub.settings.usesPayments.equalsIgnoreCase("YES")){
				if(isNetworkAvailable()){
					subscriptionManager.checkAccess(eid, pid, listener);
				}else{
					// With no network, neither allowAccess nor denied is called, so the caller's
					// flow simply stops after the toast.
					Toast t = Toast.makeText(context, "No network available", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}else{
				listener.allowAccess();
			}
		}
	}
	
	public void accessDenied(Context context){
		showSubsDialog(context);
	}
	
	/**
	 * Default currency text in HTML entity form, replaced when the payments resource supplies
	 * currencySymbol.
	 */
	private String currencySymbol = "&pound;";
	public String getCurrencySymbol(){
		return currencySymbol;
	}

	public String getShareText(String name) {
		return getLanguage().checkoutthisedition;
	}
	
	public String getTwitterShareText(String url, String name) {
		return url + " " + name;
	}
	
	public String getPubName(PS_Publication publication) {
		return publication.settings.name;
	}

	public String getGetEmailBody(String appName, String editionName, String link) {
		// Returns an HTML fragment in which the edition name forms the link text, meant for an
		// HTML email body.
		return appName + " - <a href='" + link + "'>Edition " + editionName + "</a>";
	}

	public void launchEdition(Context context, String pid, String eid) {
		PS_Edition edition = getEdition(pid, eid);
		launchEdition(context, edition, 1);
	}
	
	/**
	 * Takes eid before pid, unlike the three-argument overload, and passes them to getEdition in
	 * its pid, eid order.
	 */
	public void launchEdition(Context context, String eid, String pid, int selectedPage) {
		PS_Edition edition = getEdition(pid, eid);
		launchEdition(context, edition, selectedPage);
	}

	public void launchEdition(Context context, PS_Edition edition) {
		launchEdition(context, edition, 1);
	}

	public void launchEdition(final Context context,final PS_Edition edition, final int selectedPage) {
		// The selected edition is set before access is checked, so it stays changed even when
		// access is denied.
		selectedEdition = edition;
		
		final String eid = edition.editionguid;
		final String pid = edition.pubguid;
		
		// The progress dialog can be cancelled by the user, which matters when no network is
		// available and neither callback ever dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(context, "", "Please wait", true, true);
		
		requestDownloadPermission(context, pid, eid, new PS_SubscriptionManager.AllowAccessListener(){
			
			@Override
			public void allowAccess() {
				PS_Application.this.selectedPage = selectedPage;
				if(readerTab != null)
					PS_Application.this.readerTab.editionFlag = true;
				// Requires setTabActivity to have been called with a live tab host before any
				// edition is launched.
				PS_Application.this.tabActivity.openReaderTab();
				dialog.dismiss();
			}

			@Override
			public void denied() {
				accessDenied(context);
				dialog.dismiss();
			}
			
		});
		
	}
	
	public void registerReaderTab(PS_Reader readerTab){
		this.readerTab = readerTab;
	}

	public void clearData(final Context context) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getLanguage().pleasewait);
		// Blocks dismissal until the data clearer reports back through either callback.
		progressDialog.setCancelable(false);
		progressDialog.show();
		PS_DataClearer clearer = new PS_DataClearer(this, new PS_Sollario.GenericListener(){

			@Override
			public void finished() {
				progressDialog.dismiss();
				Toast.makeText(context, "Application data cleared", 2000).show();
			}

			@Override
			public void cancelled() {
				progressDialog.dismiss();
				Toast.makeText(context, "Application data cleared", 2000).show();
			}			
		});
		clearer.execute();
	}
	
	
	//Social network methods
	public String getFacebookAPIKey(){
		return appSettingsManager.appSettings.facebookApiKey;
	}
	
	public String getTwitterAPIKey(){
		return appSettingsManager.appSettings.SHKTwitterConsumerKey;
	}
	
	public String getTwitterAPISecret(){
		return appSettingsManager.appSettings.SHKTwitterSecret;
	}
	
	public String getFeedbackEmailBody(){
		// Builds HTML lines with <br/> breaks, then Html.fromHtml turns them into plain text with
		// line breaks.
		String text = "Android App_ID: "+PACKAGE_NAME +"<br/>";
		text += "UIDID: "+DEVICE_ID +"<br/>";
		text += "Device_Model: "+MODEL +"<br/>";
		text += "OS_Version: "+OS_VERSION +"<br/>";
		text += "App_Version: "+APP_VERSION +"<br/>";
		
		return Html.fromHtml(text).toString();
	}
	
	public String getFeedbackEmailSubject(){
		return getString(R.string.feedbackSubject);
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void showWebDialog(Context context, String url){
		// On tablets only one web dialog exists at a time; calls made while one is showing are
		// ignored until its dismiss listener clears dialogBox.
		if(isTab){
			if(dialogBox == null){
				dialogBox = new PS_WebDialog(context, url);
				dialogBox.show();	
				dialogBox.setOnDismissListener(new OnDismissListener(){
	
					@Override
					public void onDismiss(DialogInterface dialog) {
						PS_Application.this.dialogBox = null;
					}
					
				});
			}
		}else{
			// Phones open a full activity instead, passing the URL under the "url" extra.
			Intent intent = new Intent(context, PS_WebActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}
	
}
