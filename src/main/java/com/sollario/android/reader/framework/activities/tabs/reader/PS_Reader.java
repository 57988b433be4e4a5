/*
 * Runs the PDF reading screen of a tab. After a delayed setup it asks the application for access
 * to the selected edition. It then either opens a fully downloaded local PDF or streams the
 * edition page by page through PDFViewCtrl. Page-change and download callbacks update shared state
 * (pageCount, the download flags and the left, center and right slot numbers), and that state
 * drives the page counter text and the loading spinners in portrait and landscape spreads. The
 * calls run in order: onCreate, then setupPDFView one second later, then start and doStart, whose
 * load runs half a second later on the same Handler; dialogs, search and sharing come back through
 * the menu and onActivityResult.
 */
package com.sollario.android.reader.framework.activities.tabs.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookWrapper;
import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_FullPageAd;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pagenumber.PS_PageNumberDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages.PS_PagesDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search.PS_SearchBox;
import com.sollario.android.reader.framework.activities.tabs.reader.tools.PS_ToolManager;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_CacheCleaner;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.subscription.PS_SubscriptionManager;
import com.twitter.android.BitLyTask;
import com.twitter.android.TwitterWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFNet;
import pdftron.PDF.PDFViewCtrl;

public class PS_Reader extends Activity {
	private enum PAGE_STATE{
		NOT_LOADED,
		LOADING,
		DOWNLOADED,
	    INSERTED
	}

	// Main viewing object
	protected PDFViewCtrl mPDFView;
	/**
	 * Parent tab host, taken from getParent in onCreate; a denied access check goes back through
	 * it.
	 */
	private PS_TabHostActivity tabHost;
	/**
	 * Set true just before leaving for the tab host; the next onResume then reloads whatever
	 * edition the application has selected, and clears the flag.
	 */
	public boolean editionFlag = false;
	
	private Handler handler;
	protected Context context;
	
	// Spinners for when the pages are loading in
	private View centerSpinner, leftSpinner, rightSpinner;
	
	/**
	 * True once the edition is opened from a complete local download; passed with each tracked
	 * page view and reset on an edition reload.
	 */
	private boolean isDownloaded = false;
	/**
	 * Page total parsed from the edition's pages string in doStart; page clamping, the spread
	 * layout and the counter text all read it.
	 */
	private int pageCount = 0;
	/**
	 * Page to open first, copied from the application's selected page in getGUIDS.
	 */
	protected int startingPage = 1;
	protected ProgressDialog progressDialog;
	/**
	 * Last counter text shown, such as "4-5 / 10". It stops the same text from being tracked twice
	 * and restores the counter after rotation.
	 */
	protected String oldPageText = "";
	/**
	 * -1 means no configuration change has been handled yet.
	 */
	protected int currentOrientation = -1;

	protected PS_Application application;
	protected PS_AppSettings appSettings;
	protected PS_Edition edition;
	protected PS_Publication publication;
	private PS_LinkLoader linkLoader;
	protected String publicationGuid, editionGuid;

	private boolean debug = false;
	
	// Page navigation variables
	private int leftPage = 1;
	/**
	 * Page numbers in the landscape spread (left, right) and in portrait (center); 0 means that
	 * slot holds no page, which hides its spinner. setPages sets them and showHideSpinners reads
	 * them.
	 */
	private int rightPage = 1;
	private int centerPage = 1;

	ArrayList<Integer> displayedPages = new ArrayList<Integer>();

	// Maps used to determine what has been loaded and where the rendering is at
	protected HashMap<Integer,Boolean> downloadFlags = new HashMap<Integer,Boolean>();
	/**
	 * The downloadFlags map above maps each page number to whether its data is available: all true
	 * for a full download, all false before streaming, then set true per page as download events
	 * arrive. Both load paths fill pages 1 to pageCount before opening the document, because
	 * showHideSpinners unboxes these values. This map and pageQueue are only cleared, on an
	 * edition reload.
	 */
	protected HashMap<Integer,PAGE_STATE> pages = new HashMap<Integer,PAGE_STATE>();
	protected ArrayList<Integer> pageQueue = new ArrayList<Integer>();

	/**
	 * Base for the streamed edition address; loadDynamic2 appends the edition GUID and the PDF
	 * file name.
	 */
	private static String editionURL = "http://pages.cdn.example/zip/";

	/**
	 * Long-clicking this button opens the context menu, because initialize registers it for one.
	 */
	protected Button menuButton;

	static final int SHARE_VIA_FACEBOOK = 1;
	static final int SHARE_VIA_TWITTER = 2;
	static final int SHARE_VIA_EMAIL = 3;
	static final int DOWNLOAD_EDITION = 4;
	static final int DOWNLOAD_PAGE = 5;
	
	/**
	 * Created on the first Facebook share and kept for later shares and for passing on activity
	 * results.
	 */
	private FacebookWrapper facebookWrapper;

	/**
	 * Set by setOrientation from the device orientation; portrait shows one page, landscape a
	 * two-page spread.
	 */
	boolean portraitMode = false;
	/**
	 * Single page chosen by the user in landscape; switching to portrait clears it.
	 */
	boolean singlePageMode = false;
	/**
	 * Set before each programmatic page move, so the next page-change callback updates the counter
	 * and spinners whatever its state value.
	 */
	protected boolean pageChange = false;
	
	/**
	 * Shows the loading dialog first, then quits if the application is not initialized. Otherwise
	 * it sets up PDFNet and the layout and delays building the viewer by one second on a new
	 * Handler, which each later delayed step also uses.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
        // Get handle to the current application context
        this.application = (PS_Application) this.getApplication();
		this.appSettings = this.application.getAppSettingsManager().getAppSettings();
        this.tabHost = (PS_TabHostActivity) this.getParent();
	    // The progress dialog is shown before this check, so it is dismissed before a finish here.
	    if(!this.application.isInitialized){
			progressDialog.dismiss();
			finish();
	    }else{
	        // Store this for use elsewhere
	        this.context = this;
	        
	        PDFNet.initialize(this, "YOUR_PDFNET_LICENSE_KEY");
        
	        setContentView(R.layout.ps_reader);
	        
	        initialize();
	        
	        setLanguage();
	        
	        // The handler must exist before setupPDFView runs, since start, doStart and
	        // hideSpinners all post to it.
	        handler = new Handler();

		    handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					setupPDFView();
				}
			}, 1000);
			
	    }
    }
	
	/**
	 * Builds the PDFViewCtrl, applies the orientation and viewing settings and adds it to the
	 * container. It then reads the selected edition and starts loading; getGUIDS must run before
	 * start because start passes the GUIDs it sets.
	 */
	protected void setupPDFView(){
		mPDFView = new PDFViewCtrl(this, null);
	
        // Runs before the view is in the layout; setOrientation only needs mPDFView to be
        // non-null, and it sets portraitMode, which every page calculation reads.
        setOrientation(getResources().getConfiguration().orientation);
    
        mPDFView.setUseThumbView(true, false);
        mPDFView.setPageSpacing(0, 3, 0, 0);
        mPDFView.setZoomLimits(2, 1.0, 4.0);
        mPDFView.setBuiltInPageSlidingSpeed(5000, 200); 
        mPDFView.setAntiAliasing(true);
        mPDFView.setCaching(true);
    
        PS_ToolManager tm = new PS_ToolManager();
        mPDFView.setToolManager(tm);
            
        ViewGroup container = (ViewGroup) findViewById(R.id.pdfcontainer);
        container.addView(mPDFView);
        getGUIDS();
        start();
        
        application.registerReaderTab(this);
        
        mPDFView.setClientBackgroundColor(255, 255, 255, false);
	}
	
	/**
	 * Rebinds the view handles and the search box listener. It runs from onCreate and again after
	 * each rotation, because setContentView replaces every view.
	 */
	protected void initialize(){
		setTextListener();
        // Get handles to views
        centerSpinner = findViewById(R.id.center_progress_bar);
        leftSpinner = findViewById(R.id.left_progress_bar);
        rightSpinner = findViewById(R.id.right_progress_bar);
        menuButton = (Button) findViewById(R.id.ps_reader_menu_btn);
        // Lets openMenu and the menu key open the context menu by long-clicking this button.
        registerForContextMenu(menuButton);
	}
	
	/**
	 * Shows only the center spinner and the progress dialog; showHideSpinners later chooses the
	 * spinners for each slot.
	 */
	private void showSpinners(){
		if (centerSpinner != null) {
            centerSpinner.setVisibility(View.VISIBLE);
        }
		if(progressDialog != null){
			progressDialog.show();
		}
	}

	/**
	 * Reads the application's selected edition and page; onResume calls it again to switch
	 * editions.
	 */
	protected void getGUIDS(){
		this.edition = this.application.getSelectedEdition();
		this.editionGuid = this.edition.editionguid;
		this.publicationGuid = this.edition.pubguid;
		this.publication = this.application.getPublication(this.publicationGuid);	
		this.startingPage = this.application.selectedPage;
	}
	
	/**
	 * Empty here; doStart calls it and getPublication before checking edition, so an override can
	 * change the edition that loads.
	 */
	protected void getEdition(){
		
	}
	
	protected void getPublication(){
		
	}
	
	/**
	 * Asks the application for access to this edition; loading goes on in doStart only when the
	 * listener's allowAccess is called.
	 */
	protected void start(){
		application.requestDownloadPermission(this, this.publicationGuid, this.editionGuid, new PS_SubscriptionManager.AllowAccessListener(){
			@Override
			public void denied() {
				// On denial, the flag is set and the tab host goes back after 100 ms, so the next
				// onResume reloads whatever edition is then selected.
				PS_Reader.this.application.accessDenied(PS_Reader.this);
				handler.postDelayed(new Runnable() {
                	@Override
                	public void run() {
						PS_Reader.this.editionFlag = true;
						PS_Reader.this.tabHost.goBack();	
                	}
				}, 100L);
			}

			@Override
			public void allowAccess() {
				doStart();
			}
			
		});
	}
	
	/**
	 * Shows the spinners and queues the load for 500 ms later. Meanwhile it starts the full-page
	 * ad activity when the network is up and the tablet or phone splash settings are both
	 * non-empty.
	 */
	private void doStart(){
		// Display the loading spinner
		showSpinners();
		
		// Delay the actual loading of the document by half a second
        handler.postDelayed(new Runnable() {
            public void run() {
            	// Makes the first page-change callback after opening update the counter even if
            	// its state is not 1.
            	pageChange = true;
				try {
					getEdition();
					getPublication();
					if(edition != null){
						application.trackEdition(publicationGuid, editionGuid);
						// A non-numeric pages value throws here. The outer catch hides the spinners
						// and the loading dialog, and nothing is loaded.
						pageCount = Integer.parseInt(edition.pages);
            
						mPDFView.setPageChangeListener(new PDFViewCtrl.PageChangeListener(){
							@Override
							public void onPageChange(int oldPage, int newPage,
									int state) {
								PS_Reader.this.pageChange(oldPage, newPage, state);
								
							}
						});
            
						try {
							PS_EditionModel thisEdition = application.getDownloadManager().getEditionDataSource().getEdition(editionGuid);
							if(thisEdition != null){
								// Only a record with download_state 4 is opened from the local
								// full-edition file, with every page flagged available; any other
								// state, or no record, streams the edition.
								if(thisEdition.download_state == 4){
									for(int i = 1; i <= pageCount; i++){
										downloadFlags.put(i, true);
									}
									isDownloaded = true;
									PDFDoc doc = new PDFDoc(new FileInputStream(application.getFullEditionPath(editionGuid)));
									mPDFView.setDoc(doc);
									mPDFView.gotoPage(startingPage);
					        		// Load and setup link loading
					        		if(linkLoader != null) linkLoader.destroy();
					        		linkLoader = new PS_LinkLoader(PS_Reader.this, editionGuid, mPDFView.getDoc());	
					        		// A local document raises no per-page download events, so
					        		// links are set up by polling for the end of rendering
					        		// instead.
					        		waitForRendering();
								}else{
									loadDynamic2();
								}
							}else{
								loadDynamic2();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							hideSpinners();
						} catch (PDFNetException e) {
							e.printStackTrace();
							hideSpinners();
						} catch (IOException e) {
							e.printStackTrace();
							hideSpinners();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideSpinners();
				}
            }
        }, 500);
		// Runs at once, outside the delayed task, so the ad can start while the document loads. A
		// non-numeric splash time throws NumberFormatException out of doStart.
		if(application.isNetworkAvailable()){
	    	if(application.isTab){
	    		// Tablets use the IPad settings, other devices the phone ones; both the target and
	    		// the time must be non-null and non-empty.
	    		if(appSettings.IPadCustomAdvertSplash != null && appSettings.IPadSplashTime != null && !appSettings.IPadCustomAdvertSplash.equalsIgnoreCase("") && !appSettings.IPadSplashTime.equalsIgnoreCase("")){
	    			Intent fullPageAd = new Intent(this, PS_FullPageAd.class);
	    			fullPageAd.putExtra("urlTarget", appSettings.IPadCustomAdvertSplash);
	    			fullPageAd.putExtra("timeDelay", Integer.parseInt(appSettings.IPadSplashTime));
	    			startActivity(fullPageAd);
	    		}
	    	}else{
	    		if(appSettings.CustomAdvertSplash != null && appSettings.splashtime != null && !appSettings.CustomAdvertSplash.equalsIgnoreCase("") && !appSettings.splashtime.equalsIgnoreCase("")){
	    			Intent fullPageAd = new Intent(this, PS_FullPageAd.class);
	    			fullPageAd.putExtra("urlTarget", appSettings.CustomAdvertSplash);
	    			fullPageAd.putExtra("timeDelay", Integer.parseInt(appSettings.splashtime));
	    			startActivity(fullPageAd);
	    		}
	    	}
		}
	}
	
	/**
	 * The keyboard search action in the search box opens the search activity with the typed term;
	 * other actions return false so the default handling runs.
	 */
	private void setTextListener(){
		EditText et = (EditText) findViewById(R.id.ps_reader_search_box);
		if(et != null){
			et.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH){
						// Open the search box with the entered term
						openSearchStr(v.getText().toString());
						handled = true;
					}
					return handled;
				}
				
			});
		}
	}
	
	/**
	 * Layout click handler; the parent is cast to the tab host, so this works only when hosted
	 * inside it.
	 */
	public void openArchive(View v){
		PS_TabHostActivity parent = (PS_TabHostActivity) getParent();
		parent.openArchiveTab();
	}
	
	/**
	 * Handles each PDFViewCtrl page change. A state of -1 hides the spinners. A state of 1, or a
	 * pending programmatic move, snaps the page to its spread, updates the slot numbers, counter
	 * and spinners, and clears the pending flag.
	 */
	protected void pageChange(int old, int newPage, int state){
		if(state == -1){
			hideSpinners();
		}
		if(state == 1 || pageChange){
			int currentPage = getCurrentPage(newPage);
			this.setPages(currentPage);
			pageChange = false;
			setCurrentPageTv(currentPage);
			showHideSpinners();
			// In landscape single-page mode the view mode is applied again after each handled
			// change.
			if(!this.portraitMode && this.singlePageMode){
				if(mPDFView != null){
					mPDFView.setPageViewMode(1);
				}
			}
		}
	}
	
	/**
	 * Maps a reported page to the page that the counter and spread logic use. Below 1 gives 1, and
	 * pageCount or more gives pageCount. In landscape an even page moves to the odd page after it:
	 * with 10 pages, 4 gives 5 and 3 stays 3. Portrait keeps the page.
	 */
	private int getCurrentPage(int pnum){
		int cPnum = 1;
		if(pnum >= 1){
			if(pnum >= pageCount){
				cPnum = pageCount;
			}else{
				boolean odd =  (pnum % 2) == 1;
				if(portraitMode || odd){
					cPnum = pnum;
				}else{
					cPnum = pnum + 1;
				}
			}
		}
		return cPnum;
	}
	
	/**
	 * Closes the current document and runs the access check and the load again.
	 */
	protected void reload(){
    	mPDFView.closeDoc();
		start();
	}
	
	/**
	 * Polls every 200 ms on the handler until the view reports rendering finished, and stops once
	 * the activity is finishing.
	 */
	private void waitForRendering(){
		if(!isFinishing()){
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(!isFinishing()){
						if(PS_Reader.this.mPDFView.isFinishedRendering(true)){
							renderingFinished();
						}else{
							waitForRendering();
						}
					}
				}
			}, 200L);
		}
	}
	
	/**
	 * Hands every page to the link loader at once, since the local document has no per-page
	 * downloads.
	 */
	private void renderingFinished(){
	    for( int i = 1; i <= pageCount; i++){
	    	linkLoader.pageReady(i, mPDFView.getDoc());
	    }
		hideSpinners();
	}
	
	/**
	 * Updates the counter from the view's own current page.
	 */
	protected void setCurrentPageTv(){
		setCurrentPageTv(mPDFView.getCurrentPage());
	}
	
	/**
	 * Sets the slot numbers for pnum. Page 1 sits alone on the right. With an even pageCount the
	 * last page sits alone on the left. Otherwise an even page moves to the next odd one and the
	 * spread is (pnum-1, pnum): with 10 pages, 4 gives left 4, right 5, and 10 gives left 10,
	 * right 0. In portrait only centerPage is read later, though left and right are still set.
	 */
	private void setPages(int pnum){
		if(portraitMode){
			leftPage = 0;
			rightPage = 0;
			centerPage = pnum;
		}else{
			centerPage = 0;
		}
		boolean isEvenCount = pageCount % 2 == 0;
		if(pnum == 1){
			rightPage = pnum;
			leftPage = 0;
		}else{
			if(pnum  >= pageCount && isEvenCount){
				leftPage = pnum;
				rightPage = 0;
			}else{
				if(isEven(pnum)){
					pnum = pnum + 1;
				}
				leftPage = pnum-1;
				rightPage = pnum;
			}
		}
	}
	
	/**
	 * Builds the counter text with the same spread rules as setPages: page 4 of 10 gives "4-5 /
	 * 10" in landscape and "4 / 10" in portrait. Pages below 1 are ignored. Tracking and the text
	 * update run only when the text differs from the last one, so repeated callbacks for one
	 * spread count once.
	 */
	private void setCurrentPageTv(int pnum){
		if(pnum > 0){
			TextView tvPageNum = (TextView) findViewById(R.id.reader_pagenumber);
			String newValue;
			if(portraitMode){
				newValue = pnum + "";
			}else{
				boolean isEvenCount = pageCount % 2 == 0;
				if(pnum == 1){
					newValue = pnum + "";
				}else{
					if(pnum  >= pageCount && isEvenCount){
						newValue = pnum + "";
					}else{
						if(isEven(pnum)){
							pnum = pnum + 1;
						}
						newValue = (pnum-1) + "-" + pnum;
					}
				}
			}
			String newPageText = newValue + " / " + pageCount;
			if(tvPageNum != null && !oldPageText.equalsIgnoreCase(newPageText)){
				if(application != null && edition != null){
					trackPageChange(newValue);
					application.trackPage(edition.name, newValue, isDownloaded);
				}
				tvPageNum.setText(newValue + " / " + pageCount);
				oldPageText = newPageText;
			}
		}
	}
	
	/**
	 * Empty hook called with the new page text each time the counter text changes, before the
	 * application's own page tracking.
	 */
	protected void trackPageChange(String newValue){
		
	}
	
    /**
     * Hides all three spinners at once and dismisses the progress dialog 750 ms later on the
     * handler.
     */
    private void hideSpinners() {
        if (centerSpinner != null) {
            centerSpinner.setVisibility(View.GONE);
        }

        if (leftSpinner != null) {
            leftSpinner.setVisibility(View.GONE);
        }

        if (rightSpinner != null) {
            rightSpinner.setVisibility(View.GONE);
        }
        if(progressDialog != null){
        	handler.postDelayed(new Runnable() {
            @Override
            public void run() {
    			progressDialog.dismiss();
            }
        	}, 750);
		}
    }
	
    /**
     * Shows a spinner only for a slot that holds a page whose download flag is still false: in
     * portrait only the center slot, in landscape the left and right slots.
     */
    private void showHideSpinners() {
    	if (portraitMode) {
            // While we're in portrait mode, hide the left and right spinners
            if (leftSpinner != null) {
                leftSpinner.setVisibility(View.GONE);
            }
            if (rightSpinner != null) {
                rightSpinner.setVisibility(View.GONE);
            }

            if (centerPage ==0 ) {
            	if(centerSpinner != null){
            		centerSpinner.setVisibility(View.GONE);
            	}
            } else if (downloadFlags.get(centerPage)) {
            	if(centerSpinner != null){
            		centerSpinner.setVisibility(View.GONE);
            	}
            }else{
            	if(centerSpinner != null){
            		centerSpinner.setVisibility(View.VISIBLE);
            	}
            }
        }else{
        	// While we're in landscape mode, hide the center spinner
            if (centerSpinner != null) {
                centerSpinner.setVisibility(View.GONE);
            }

            if (leftPage == 0) {
            	if(leftSpinner != null){
            		leftSpinner.setVisibility(View.GONE);
            	}
            } else if (downloadFlags.get(leftPage)) {
            	if(leftSpinner != null){
            		leftSpinner.setVisibility(View.GONE);
            	}
            }else{
            	if(leftSpinner != null){
                	leftSpinner.setVisibility(View.VISIBLE);
            	}
            }

            if (rightPage == 0) {
            	if(rightSpinner != null){
            		rightSpinner.setVisibility(View.GONE);
            	}
            } else if(downloadFlags.get(rightPage)) {
            	if(rightSpinner != null){
            		rightSpinner.setVisibility(View.GONE);
            	}
            }else{
            	if(rightSpinner != null){
                	rightSpinner.setVisibility(View.VISIBLE);
            	}
            }
          
        }
		
		
	}
	
	/**
	 * Streaming path: marks every page unavailable, then listens for per-page download events
	 * before opening the edition address.
	 */
	private void loadDynamic2(){
		for(int i = 1; i <= pageCount; i++){
			downloadFlags.put(i, false);
		}
		
		// Register for the download event
        mPDFView.setDocumentDownloadListener(new PDFViewCtrl.DocumentDownloadListener() {
            public void onDownloadEvent(int type, int pnum, int pages_downloaded, int page_count) {
                // Only type 0 events are treated as a page having arrived; other types are
                // ignored.
                if (type == 0) {
                	// When the starting page arrives, the counter is set and the loading dialog is
                	// dismissed after 750 ms, so reading can begin before the rest downloads.
                	if (pnum == startingPage) {
                		setCurrentPageTv(pnum);
                		if (progressDialog != null) {
                			handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									progressDialog.dismiss();
								}}, 750
                			);
                		}
                	}
                	
                	// The flag must be set before showHideSpinners runs, so this page's spinner
                	// hides.
                	downloadFlags.put(pnum, true);
                    if (linkLoader != null) {
                    	linkLoader.pageReady(pnum, mPDFView.getDoc());
                    }
                    showHideSpinners();
                }
            }
        });
        
	    // Open the base PDF URL
	    String url = editionURL + edition.editionguid + "/edition.pdf";
	    openURL(url);
	}
	
	/**
	 * Opens the address in the view with a cache file at pdf/<pubguid>/<editionguid>/cache.pdf
	 * under the app's files directory. It then goes to the starting page and builds a new link
	 * loader for the new document. Offline it shows a non-cancelable dialog: Retry runs this
	 * method again, which checks the network again, and Cancel dismisses loading, flags a reload
	 * and goes back to the tab host.
	 */
	protected void openURL(final String url){
		if(application.isNetworkAvailable()){
			try {
		        // Create base PDF path for current edition
		        String folderPath = context.getFilesDir() + "/pdf/" + edition.pubguid + "/" + edition.editionguid + "/";
		        File folder = new File(folderPath);
		        // mkdirs returns false when the folder already exists; the result is not needed.
		        folder.mkdirs(); // Make directory for current edition
		
		        String cacheFileName = folderPath + "cache.pdf";
		
		        // Set the URL for the PDF and tell PDFNet where it can save a cache file
		        mPDFView.openURL(url, cacheFileName, "");
		        mPDFView.gotoPage(startingPage);
		        // Load and setup link loading
        		if(linkLoader != null) linkLoader.destroy();
        		linkLoader = new PS_LinkLoader(this, editionGuid, mPDFView.getDoc());
		    } catch (PDFNetException e) {
		    	// A PDFNet failure shows as a centered toast with its message; the spinners stay
		    	// as they are.
		    	Toast t =  Toast.makeText(mPDFView.getContext(), e.getMessage(), Toast.LENGTH_LONG);
		    	t.setGravity(Gravity.CENTER, 0, 0);
		        t.show();
		    }
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(
				"Network Unavailable"
			)
			.setCancelable(false)
			.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					openURL(url);
	   			}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					progressDialog.dismiss();
					PS_Reader.this.editionFlag = true;
					dialog.cancel();
					((PS_TabHostActivity)PS_Reader.this.getParent()).goBack();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * For positive page numbers, true when x is even.
	 */
	private static boolean isEven(int x){
		return x % 2 != 1;
	}
	
	protected void reboot(int startingPage){
		finish();
	}
		
    /**
     * Sets the button labels from the application's language strings; each button may be absent
     * from the layout.
     */
    private void setLanguage(){
        Button menuBtn = (Button) findViewById(R.id.ps_reader_menu_btn);
    	if(menuBtn != null){
            menuBtn.setText(application.getLanguage().menu);
    	}
        Button pagesBtn = (Button) findViewById(R.id.ps_reader_pages_button);
    	if(pagesBtn != null){
            pagesBtn.setText(application.getLanguage().pages);
    	}
        Button searchBtn = (Button) findViewById(R.id.ps_reader_search_btn);
    	if(searchBtn != null){
            searchBtn.setText(application.getLanguage().search);
    	}
        Button exitBtn = (Button) findViewById(R.id.ps_reader_exit_btn);
    	if(exitBtn != null){
            exitBtn.setText(application.getLanguage().exit);
    	}
    }
    
    /**
     * Passes back to the parent tab host, as onBackPressed does.
     */
    public void backClick(View v){
		if(getParent() != null){
			getParent().onBackPressed();
		}
    }
	
    /**
     * Pauses the viewer when the activity leaves the foreground; the viewer is null before the
     * delayed setup.
     */
    @Override
    protected void onPause() {
    	super.onPause();
        if (mPDFView != null) {
            mPDFView.pause();
        }
    }
    
    /**
     * Finishes if the application lost its initialization. Otherwise it keeps the keyboard hidden
     * and resumes the viewer. When editionFlag was set on the way out, it reloads: it reads the
     * selected edition again, closes the document, clears page state and restarts the access
     * check.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        if(!application.isInitialized){
    		finish();
        }else{
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (mPDFView != null) {
            	System.gc();
                mPDFView.resume();
            }
            if(editionFlag){
            	editionFlag = false;
            	isDownloaded = false;
            	oldPageText = "";
            	getGUIDS();
            	mPDFView.closeDoc();
            	pages.clear();
            	pageQueue.clear();
    			start();
            }
        }
    }

    /**
     * Lets PDFViewCtrl drop its memory caches when the system runs low.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
        if (mPDFView != null) {
            mPDFView.purgeMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // currentOrientation starts at -1, so the first change always passes. The same PDFViewCtrl
        // is moved into the new layout rather than rebuilt, which keeps the open document.
        // initialize() and setLanguage() rebind the spinners, the menu button and the words to the new views.
        if (currentOrientation != newConfig.orientation) {
            // Remove the PDFViewCtrl from the container, reinflate the layout for the
            // new position, and reinsert the PDFViewCtrl
            // Before the delayed setup there is no PDFViewCtrl yet; setupPDFView adds it later.
            if (mPDFView != null) {
                ViewGroup oldContainer = (ViewGroup) mPDFView.getParent();
                oldContainer.removeView(mPDFView);
            }

            setContentView(R.layout.ps_reader);
            
            
            
            initialize();
            setLanguage();
            ((TextView) findViewById(R.id.reader_pagenumber)).setText(oldPageText);

            ViewGroup newContainer = (ViewGroup) findViewById(R.id.pdfcontainer);
            if (mPDFView != null) newContainer.addView(mPDFView);
            // Applied after reinsertion, so portraitMode, the presentation mode and the counter
            // match the new orientation.
            setOrientation(newConfig.orientation);
            currentOrientation = newConfig.orientation;
        }

    }
    
	/**
	 * Click handler that switches between single and double page display; neither does anything
	 * until the viewer exists.
	 */
	public void togglePageMode(View v){
		if(singlePageMode){
			goDoublePage();
		}else{
			goSinglePage();
		}
	}
	
	/**
	 * Single page uses view mode 1 and presentation mode 1, with 1000 as the second sliding value;
	 * pageChange applies view mode 1 again in landscape.
	 */
	private void goSinglePage(){
		if(mPDFView != null){
			ImageView iv = (ImageView) findViewById(R.id.iv_dps);
			if(iv != null) iv.setImageResource(R.drawable.ic_double_page);
			mPDFView.setPageViewMode(1);
		    mPDFView.setPagePresentationMode(1);
		    singlePageMode = true;
		    mPDFView.setBuiltInPageSlidingSpeed(5000, 1000);
		}
	}
	
	/**
	 * Double page uses view mode 0 and presentation mode 5, the same as landscape, with the
	 * sliding speed from setupPDFView.
	 */
	private void goDoublePage(){
		if(mPDFView != null){
			ImageView iv = (ImageView) findViewById(R.id.iv_dps);
			if(iv != null) iv.setImageResource(R.drawable.ic_single_page);
			mPDFView.setPageViewMode(0);
		    mPDFView.setPagePresentationMode(5);
		    singlePageMode = false;
		    mPDFView.setBuiltInPageSlidingSpeed(5000, 200);
		}
	}
    
    /**
     * Applies the portrait or landscape settings, and portrait turns single-page mode off. Any
     * other orientation value changes only the counter, and nothing runs before the viewer exists.
     */
    private void setOrientation(int orientation){
    	if(mPDFView != null){
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	this.portraitMode = false;
                mPDFView.setPagePresentationMode(5);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            	this.portraitMode = true;
            	this.singlePageMode = false;
                mPDFView.setPagePresentationMode(1);
                mPDFView.setPageViewMode(0);
                mPDFView.setBuiltInPageSlidingSpeed(5000, 200); 
            }
            setCurrentPageTv(mPDFView.getCurrentPage());
    	}
    }

    /**
     * Handler for the <em>quit</em> button. Finishes the current activity.
     *
     * @param v  The view that was clicked to trigger this action
     */
    public void quit(View v) {
    	finish();
    }

    /**
     * Handler for the <em>first</em> button. Moves to the first page of the document.
     *
     * @param v  The view that was clicked to trigger this action
     */
    public void goFirst(View v) {
    	// Flags the move, so the page-change callback updates the counter.
    	pageChange = true;
    	mPDFView.gotoFirstPage();
    }

    /**
     * Handler for the previous button; flags the move like the other navigation handlers.
     */
    public void goBack(View v) {
    	pageChange = true;
    	mPDFView.gotoPreviousPage();
    }

    /**
     * Handler for the <em>next</em> button. Moves to the next page of the document.
     *
     * @param v  The view that was clicked to trigger this action
     */
    public void goNext(View v) {
        pageChange = true;
        mPDFView.gotoNextPage();
    }
    
    public void goLast(View v) {
    	pageChange = true;
    	mPDFView.gotoLastPage();
    }

    /**
     * Opens the context menu registered for the clicked view by long-clicking it.
     */
    public void openMenu(View v){
    	v.performLongClick();
    }
    
    /**
     * Inflates the menu and replaces each item title with the application's language strings.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ps_menu, menu);
        menu.setHeaderTitle(application.getLanguage().selectanoption);
        menu.findItem(R.id.ps_menu_item_pages).setTitle(application.getLanguage().pages);
        menu.findItem(R.id.ps_menu_item_share).setTitle(application.getLanguage().share);
        menu.findItem(R.id.ps_menu_item_save).setTitle(application.getLanguage().save);
        menu.findItem(R.id.ps_menu_item_search).setTitle(application.getLanguage().search);
        menu.findItem(R.id.ps_menu_item_share_facebook).setTitle(application.getLanguage().facebook);
        menu.findItem(R.id.ps_menu_item_share_twitter).setTitle(application.getLanguage().twitter);
        menu.findItem(R.id.ps_menu_item_share_email).setTitle(application.getLanguage().email);
        menu.findItem(R.id.ps_menu_item_save_edition).setTitle(application.getLanguage().downloadedition);
        menu.findItem(R.id.ps_menu_item_save_page).setTitle(application.getLanguage().downloadpage);
    }



    /**
     * Turns the menu key into the context menu by long-clicking the menu button before the normal
     * options menu handling.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(menuButton != null){
        	menuButton.performLongClick();
    	}
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the pages dialog; the chosen page comes back through onActivityResult.
     */
    public void openPagesDialog(View v){
		Intent pagesDialogIntent = new Intent(context, PS_PagesDialog.class);
		pagesDialogIntent.putExtra("eid", editionGuid);
		pagesDialogIntent.putExtra("pageCount", pageCount);
		startActivityForResult(pagesDialogIntent, PS_PagesDialog.PAGES_RESULT_CODE);
    }
    
    /**
     * Opens the page number dialog with the page total; the chosen page comes back through
     * onActivityResult.
     */
    public void openPageNumberDialog(View v){
		Intent pageNumDialogIntent = new Intent(context, PS_PageNumberDialog.class);
		pageNumDialogIntent.putExtra("pageCount", pageCount);
		startActivityForResult(pageNumDialogIntent, PS_PageNumberDialog.RESULT_CODE);
    }
    
    /**
     * Builds the share link, app name, thumbnail address, description and email body for every
     * selection, before the item is known. Saving, the pages dialog and the share parent item work
     * offline; every other item needs the network and shows a toast without it. Every path returns
     * true.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	String link = PS_Sollario.generateShareUrl(editionGuid, mPDFView.getCurrentPage());
    	String appName = this.application.getPubName(publication);
    	
        String thumb = "http://edition.images.example/get_image.aspx?h=200&eid="+this.editionGuid;
        String description = application.getShareText(edition.name);
        String emailBody = application.getGetEmailBody(appName, edition.name, link);
        int itemId = item.getItemId();
        if (itemId == R.id.ps_menu_item_save_edition) {
            this.application.getDownloadManager().downloadEdition(this.edition, context);
            return true;
        } else if (itemId == R.id.ps_menu_item_save_page) {
        	// The saved page id joins the edition GUID and the page number, so page 7 gives
        	// "<guid>_7".
        	int pageNum = mPDFView.getCurrentPage();
            this.application.getDownloadManager().savePage(this.edition.editionguid + "_" + pageNum, this.edition.editionguid, this.edition.pubguid, pageNum, this.edition.name);
            return true;
        } else if (itemId == R.id.ps_menu_item_pages) {
        	openPagesDialog(null);
            return true;
        } else if (itemId == R.id.ps_menu_item_share) {
       		// The share item opens its submenu, so nothing more is done here.
       		return true;
        }
        
        if(!this.application.isNetworkAvailable()){
        	if(itemId == R.id.ps_menu_item_search){
                Toast.makeText(this, "Connection error: An internet connection is required to search this page.", Toast.LENGTH_LONG).show();
        	}else{
        		Toast.makeText(this, "No Internet: You can only read saved articles and downloads offline.", Toast.LENGTH_LONG).show();
        	}
          return true;
        }
        
        if (itemId == R.id.ps_menu_item_share_facebook) {
        	this.application.trackFacebookShare(publicationGuid, editionGuid, mPDFView.getCurrentPage());
            if(facebookWrapper == null){
            	facebookWrapper = new FacebookWrapper(application.getFacebookAPIKey());
            }
            facebookWrapper.share(context, link, thumb, description, appName);
        } else if (itemId == R.id.ps_menu_item_share_email) {
        	this.application.trackEmailShare(publicationGuid, editionGuid,  mPDFView.getCurrentPage());
            try{
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_SUBJECT, description);
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody + "<p>" + context.getString(R.string.SentByApp) + "</p>"));
                context.startActivity(intent);
        	}catch(Exception e){
        		e.printStackTrace();
        		Toast.makeText(context, "No email client found for this feature", Toast.LENGTH_SHORT).show();
        	}
        } else if (itemId == R.id.ps_menu_item_search) {
        	this.openSearch(null);
        } else if (itemId == R.id.ps_menu_item_share_twitter) {
            // The link is shortened first; tracking and the tweet happen only in the finished
            // callback.
            new BitLyTask(link, new BitLyTask.BitLyListener(){
				@Override
				public void finished(String url) {

		        	application.trackTwitterShare(publicationGuid, editionGuid, mPDFView.getCurrentPage());
            		String post = PS_Reader.this.application.getTwitterShareText(url, edition.name);
            		String twitterOverride = getString(R.string.override_twitter_size);

        			TwitterWrapper twitter;
            		// An override resource equal to "true" forces false as the second constructor
            		// argument; otherwise that argument is true on phones and false on tablets.
            		if(twitterOverride.equalsIgnoreCase("true")){
            			twitter = new TwitterWrapper(context, false, application.getTwitterAPIKey(), application.getTwitterAPISecret());
            		}else{
            			twitter = new TwitterWrapper(context, !application.isTab, application.getTwitterAPIKey(), application.getTwitterAPISecret());
            		}
            		twitter.post(context, post);
				}
            }).execute(); 
        }
        return true;
    }

    /**
     * Opens search with a term; results come back through onActivityResult.
     */
    protected void openSearchStr(String term){
		Intent searchIntent = new Intent(context, PS_SearchBox.class);
		searchIntent.putExtra("eid", editionGuid);
		searchIntent.putExtra("term", term);
		startActivityForResult(searchIntent, PS_SearchBox.SEARCH_RESULT_CODE);
    }
    
    public void openSearch(View v){
		Intent searchIntent = new Intent(context, PS_SearchBox.class);
		searchIntent.putExtra("eid", editionGuid);
		
		startActivityForResult(searchIntent, PS_SearchBox.SEARCH_RESULT_CODE);
    }

    /**
     * Each of the three dialog request codes jumps to the pnum extra, and Bundle.getInt gives 0
     * when that extra is absent. Any other request code goes to the Facebook wrapper once it
     * exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PS_SearchBox.SEARCH_RESULT_CODE){
        	if(data != null){
            	Bundle extras = data.getExtras();
            	if(extras != null){
            		extras.getString("eid");
            		int pnum = extras.getInt("pnum");
            		goToPage(pnum);
            	}
        	}
        }else if(requestCode == PS_PagesDialog.PAGES_RESULT_CODE){
        	if(data != null){
            	Bundle extras = data.getExtras();
            	if(extras != null){
            		int pnum = extras.getInt("pnum");
            		goToPage(pnum);
            	}
        	}
        }else if(requestCode == PS_PageNumberDialog.RESULT_CODE){
        	if(data != null){
            	Bundle extras = data.getExtras();
            	if(extras != null){
            		int pnum = extras.getInt("pnum") ;
            		goToPage(pnum);
            	}
        	}
        }else if(facebookWrapper != null){
        	facebookWrapper.onComplete(requestCode, resultCode, data);
        }
    }

    /**
     * Flags the move, so the resulting callback updates the counter, then jumps.
     */
    protected void goToPage(int pageNumber){
    	pageChange = true;
    	mPDFView.gotoPage(pageNumber);
    }

	/**
	 * Opens the search activity and still returns the default result.
	 */
	@Override
	public boolean onSearchRequested() {
		openSearch(null);
		return super.onSearchRequested();
	}
	
	/**
	 * Destroys the viewer, clears the cache in the background, drops the context and application
	 * references, and shuts down PDFNet last, after the viewer that uses it is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setup and loading posted but not yet run would find the view and application gone.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		if (mPDFView != null) {
		    mPDFView.destroy();
		    mPDFView = null;
		    System.gc();
		}
		new PS_CacheCleaner(getApplicationContext()).execute();
		this.context = null;
		this.application = null;
		PDFNet.terminate();
	}
	
	/**
	 * Back goes to the parent tab host; with no parent the press is consumed and the activity
	 * stays.
	 */
	@Override
	public void onBackPressed() {
		if(getParent() != null){
			getParent().onBackPressed();
		}
	}
	
	/**
	 * Single-method callback for the end of rendering.
	 */
	public interface RenderFinishedListener {
        void finished();
    }
}
