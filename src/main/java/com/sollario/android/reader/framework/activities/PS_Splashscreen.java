package com.sollario.android.reader.framework.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Counter;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.core.PS_Resource;
import com.sollario.android.reader.framework.download.PS_BitmapRetriever;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * PS_Splashscreen
 * <p>
 *  Populates the initial view shown when the application is starting. It determines
 *  whether the application is booting for the first time or not, and redirects
 *  the application to the next view accordingly.
 *  Other functionality ( downloading the publications XML, resources, and setting up InApp Purchases )
 *  is performed within this view.
 */
public class PS_Splashscreen extends PS_Activity {

	private static String TAG = "PSREADER";
	protected PS_Application application;
	protected boolean loaded = false;

	boolean usesCustomSplash = false;
	private String portURL = null;
	private String landURL = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (PS_Application) getApplication();

		// Orientation is requested before the layout is set.
		setOrientation();
		if (application.isMidTab) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.ps_splashscreen);
		setLanguage();
		tryBoot();
	}

	/**
	 * Lock the orientation to portrait on phone devices.
	 */
	protected void setOrientation() {
		if(!application.isTab) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Network callbacks check isFinishing before using this field.
		application = null;
	}

	protected void setLanguage() {

		TextView tv = (TextView) findViewById(R.id.splash_tv_1);
		// The text views may be absent, as after the custom splash layout replaces the standard
		// one.
		if(tv !=null){
			tv.setText(application.getLanguage().pleasewait);
		}

		TextView tv1 = (TextView) findViewById(R.id.splash_tv_2);
		if(tv1 != null){
			tv1.setText(application.getLanguage().loading + "...");
		}
	}

	protected void tryBoot() {

		if (!isFinishing()) {
			PS_AppSettings appSettings = application.getAppSettingsManager().getAppSettings();
			// With cached settings the splash is styled at once. Only dynamic settings are
			// refreshed from the network before continuing.
			if (appSettings != null) {
				// Boot application with cached settings from disk.
				boot(appSettings);
				if (appSettings.showlogo != null && !appSettings.showlogo.equalsIgnoreCase("no")) {
					loadLogoImg(appSettings);
				}
				setTextColors();
				if (appSettings.isDynamic) {
					loadNewSettings(new PS_Sollario.GenericListener() {
						/**
						 * If retrieval of new details successful, proceed with launching application.
						 * Operations that use data such as custom splash, logo and background color will
						 * have already been performed
						 */
						@Override
						public void finished() {
							appSettingsLoaded();
							preLoadFeeds();
						}

						/**
						 * If retrieval of new details unsuccessful, request user try again or exit.
						 */
						@Override
						public void cancelled() {
							initializeError();
						}
					});
				} else {
					preLoadFeeds();
				}

			} else {
				// Retrieve appSettings from network
				initialize();
			}
		}
	}

	/**
	 * Download the publications XML before launching the tab host.
	 */
	private void preLoadFeeds() {
		if (!isFinishing()) {
			application.downloadPublicationsXml(new PS_Sollario.GenericListener() {
				@Override
				public void finished() {
					// Payments are set up only after the publications XML has downloaded, just
					// before launching.
					setupPayments();
					tryLaunch();
				}

				@Override
				public void cancelled() {
					initializeError();
				}
			});
		}
	}

	protected void tryLaunch() {
		launch();
	}

	/**
	 * Transfer to the next view.
	 */
	public void launch() {
		if (!isFinishing()) {
			application.appReady();
			Intent intent = new Intent(this, application.getTabHostActivity());
			startActivity(intent);
			// Set before finish() so late callbacks skip the error dialog, background colour and
			// logo updates.
			loaded = true;
			finish();
		}

	}

	/**
	 * Overrides the Activity finish() implementation to broadcast that the splash
	 * is closing when a custom splash is used.
	 */
	@Override
	public void finish() {
		// Broadcast after the activity is marked finishing. Launch and the back button both pass
		// through here.
		super.finish();
		if(usesCustomSplash) {
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
			bm.sendBroadcast(new Intent(PS_FullPageAd.SPLASH_KILL_INTENT));
		}
	}

	/**
	 * Process the AppSettings object obtained from the XML;
	 * @param appSettings - The appSettings object to process.
	 */
	private void boot(PS_AppSettings appSettings){

		if (appSettings.bgColour != null){
			setBgColour(appSettings.bgColour);
		}

		if (appSettings.showlogo != null && !appSettings.showlogo.equalsIgnoreCase("no")) {
			loadLogoImg(appSettings);
		}

		// Reset on each boot so settings without an opening screen turn off a custom splash left
		// from an earlier boot.
		usesCustomSplash = false;
		if (application.isTab) {
			// Only a URL longer than one character enables the custom splash. A missing landscape
			// URL falls back to the portrait one, so both files are always requested.
			if (appSettings.openingscreenurlIPad != null && appSettings.openingscreenurlIPad.length() > 1) {
				usesCustomSplash = true;
				portURL = appSettings.openingscreenurlIPad;
				landURL = portURL;
				if (appSettings.openingscreenurlIPadLand != null && appSettings.openingscreenurlIPadLand.length() > 1) {
					landURL = appSettings.openingscreenurlIPadLand;
				}
			}
		} else {
			if (appSettings.openingscreenurlIPhone != null && appSettings.openingscreenurlIPhone.length() > 1) {
				usesCustomSplash = true;
				portURL = appSettings.openingscreenurlIPhone;
				landURL = portURL;
				if (appSettings.openingscreenurlIPhoneLand != null && appSettings.openingscreenurlIPhoneLand.length() > 1) {
					landURL = appSettings.openingscreenurlIPhoneLand;
				}
			}
		}

		if(usesCustomSplash) {
			loadCustomSplash();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		loadCustomSplash();
	}

	/**
	 * Always picks the file for the current orientation, so a rotation swaps in the matching
	 * image. Nothing is shown if that file has not been downloaded yet or cannot be decoded.
	 */
	private void loadCustomSplash() {
		if(usesCustomSplash) {
			String fileUri;
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				fileUri = getFilesDir() + "/resources/splash_port.png";
			} else {
				// This name must match the one the landscape splash is saved under in
				// loadNewSettings.
				fileUri = getFilesDir() + "/resources/land_port.png";
			}

			final Bitmap bm = getBitmap(fileUri);
			if(bm != null) {
				// Posted to the UI thread because this also runs from download callbacks.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Replacing the layout removes the standard splash views. Later lookups of
						// the background, logo and text views then return null, which is why those
						// methods check for null.
						setContentView(R.layout.ps_custom_splash);
						ImageView iv = (ImageView) findViewById(R.id.iv_custom_splash);
						iv.setImageBitmap(bm);
					}
				});
			}
		}
	}

	/**
	 * Request an updated AppSettings object from the
	 * AppSettings URL specified.
	 * @param listener the listener to pass the updated settings object back.
	 */
	private void loadNewSettings(final PS_Sollario.GenericListener listener) {

		PS_HttpRetriever httpRetriever = new PS_HttpRetriever(this, application.getAppSettingsURL(), new PS_HttpRetriever.HttpRetrieverListener() {

			@Override
			public void finished(String result) {
				if(!isFinishing()) {
					PS_XmlParser parser = new PS_XmlParser();
					final PS_AppSettings appSettings = parser.parseAppSettingsResponse(result);

					application.getAppSettingsManager().setAppSettings(appSettings);

					if(appSettings.bgColour != null){
						setBgColour(appSettings.bgColour);
					}

					ArrayList<PS_Resource> resources = new ArrayList<PS_Resource>();
					if (appSettings.showHeader != null && appSettings.showHeader.equalsIgnoreCase("yes")) {
						if(application.isTab) {
							resources.add(new PS_Resource(appSettings.LogoPortTablet, "header_port.jpg"));
							resources.add(new PS_Resource(appSettings.LogoLandTablet, "header_land.jpg"));
						} else {
							// Phones prefer the "Ret" header images and fall back to the plain
							// ones when those are null.
							if(appSettings.LogoPortPhoneRet != null){
								resources.add(new PS_Resource(appSettings.LogoPortPhoneRet, "header_port.jpg"));
							} else {
								resources.add(new PS_Resource(appSettings.LogoPortPhone, "header_port.jpg"));
							}

							if(appSettings.LogoLandPhoneRet != null){
								resources.add(new PS_Resource(appSettings.LogoLandPhoneRet, "header_land.jpg"));
							} else {
								resources.add(new PS_Resource(appSettings.LogoLandPhone, "header_land.jpg"));
							}
						}
					}

					// A logo is downloaded only when showlogo is "yes", while boot() shows one
					// unless it is "no".
					if (appSettings.brandlogo != null && appSettings.brandlogo.length() > 0 && appSettings.showlogo != null && appSettings.showlogo.equalsIgnoreCase("yes")) {
						resources.add(new PS_Resource(appSettings.brandlogo, "logo.jpg"));
					}

					if (appSettings.placeholderimage != null && appSettings.placeholderimage.length() > 0) {
						resources.add(new PS_Resource(appSettings.placeholderimage, "placeholder.png"));
					}

					// On first launch boot() has not run yet, so both URLs are still null and no
					// splash images are requested in this fetch.
					if(portURL != null) {
						resources.add(new PS_Resource(portURL, "splash_port.png"));
					}
					if(landURL != null) {
						resources.add(new PS_Resource(landURL, "land_port.png"));
					}

					// A failed download still counts down. The counter's cancelled path also calls
					// listener.finished(), so a missing resource never blocks launch.
					PS_Counter counter = new PS_Counter(resources.size(), new PS_Sollario.GenericListener() {
						@Override
						public void finished() {
							loadLogoImg(appSettings);
							loadCustomSplash();
							listener.finished();
						}

						@Override
						public void cancelled() {
							// Resource failures are treated as success; only a failed settings
							// request shows the error dialog.
							listener.finished();
						}
					});
					for(PS_Resource resource : resources) {
						retrieveResource(resource, counter);
					}
				}
			}

			/**
			 * If retrieval of new details unsuccessful, request user try again or exit
			 */
			@Override
			public void cancelled() {
				listener.cancelled();
			}
		});

		httpRetriever.execute();
	}

	private void retrieveResource(PS_Resource resource, final PS_Counter counter) {
		final String folderPath = getFilesDir() + "/resources";
		File folder = new File(folderPath);
		folder.mkdirs();
		final PS_Resource finalResource = resource;

		PS_BitmapRetriever bitmapRetriever = new PS_BitmapRetriever(resource.url, new PS_BitmapRetriever.BitmapRetrieverListener() {
			@Override
			public void finished(Bitmap bitmap) {
				if(!isFinishing()) {
					/*Save bitmap to storage*/
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);

					try {
						File file = new File(folderPath + "/" + finalResource.filePath);
						file.createNewFile();

						FileOutputStream fo = new FileOutputStream(file);
						try {
							fo.write(bytes.toByteArray());
						} finally {
							fo.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Counted down even when writing the file failed, so one bad resource cannot
					// stall the counter.
					counter.dec();
				}
			}

			@Override
			public void cancelled() {
				counter.dec();
			}
		});

		bitmapRetriever.execute();
	}

	/**
	 * Initial launch initialization.
	 */
	private void initialize() {
		/* Show a ProgressDialog while settings are loaded from the network */
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(application.getLanguage().initializing);
		progressDialog.show();

		loadNewSettings(new PS_Sollario.GenericListener() {
			@Override
			public void finished() {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// Settings are now cached, so tryBoot takes the cached branch.
				tryBoot();
				appSettingsLoaded();
			}

			@Override
			public void cancelled() {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				initializeError();
			}
		});
	}

	/**
	 * To be implemented by subclasses
	 */
	protected void appSettingsLoaded() {
		// Let subclasses override
	}

	/**
	 * Alerts the user if Appsettings couldn't be downloaded.
	 * The user can try to download them again, or quit.
	 */
	private void initializeError(){

		// Suppressed once launch has started or the activity is closing, so no dialog attaches to
		// a finishing window.
		if(!loaded && !isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("A problem occured. Check your network connection.")
				.setCancelable(false)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						// Retry always restarts from a full settings fetch with a new progress
						// dialog.
						initialize();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						finish();
					}
				});

			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Initializes InApp Purchases, if enabled.
	 */
	private void setupPayments() {
		if(!isFinishing() && application.usesPayments) {
			application.initializePayments(this);
		}
	}

	/**
	 * Set the background color of the view.
	 * @param bgColour - A String representing the color to load.
	 */
	protected void setBgColour(String bgColour){
		// Skipped after launch because the view is about to be torn down.
		if(!loaded){
			final String bgColourFinal = bgColour;
			final View view = findViewById(R.id.splash_background);
			if(view != null){
				// Posted so the colour is applied on the UI thread even when this is called from a
				// network callback.
				view.post(new Runnable(){
					@Override
					public void run() {
						view.setBackgroundColor(PS_Sollario.getColourCode(bgColourFinal));
					}
				});
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded. Exceptions are only logged.
	 */
	private Bitmap getBitmap(String fileUri) {
		Bitmap bitmap = null;

		try {
			File file = new File(fileUri);
			FileInputStream fis = new FileInputStream(file);

			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;

			if (fis != null) {
				try {
					bitmap = BitmapFactory.decodeStream(fis, null, bfOptions);
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Set the logo image of the view.
	 * @param appSettings - The settings deciding whether the downloaded or the bundled logo is shown.
	 */
	protected void loadLogoImg(PS_AppSettings appSettings){
		final ImageView view = (ImageView) findViewById(R.id.splash_logo);

		if(view != null){
			view.post(new Runnable(){
				@Override
				public void run() {
					// Static settings always use the bundled logo. Dynamic ones use the downloaded
					// file only if it decodes.
					if(appSettings.isDynamic) {
						if(!loaded) {
							Bitmap bm = getBitmap(getFilesDir() + "/resources/logo.jpg");
							if(bm != null) {
								view.setImageBitmap(bm);
							}
						}
					} else {
						view.setImageResource(R.drawable.ps_splash_logo);
					}
				}
			});
		}
	}

	/**
	 * Applies the application's text colour to the status texts of the view.
	 */
	protected void setTextColors() {
		final TextView tv = (TextView) findViewById(R.id.splash_tv_1);
		if(tv !=null){
			tv.post(new Runnable(){
				@Override
				public void run() {
					tv.setTextColor(application.getTextColor());
				}
			});
		}

		final TextView tv2 = (TextView) findViewById(R.id.splash_tv_2);
		if(tv2 != null){
			tv2.post(new Runnable(){
				@Override
				public void run() {
					tv2.setTextColor(application.getTextColor());
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
