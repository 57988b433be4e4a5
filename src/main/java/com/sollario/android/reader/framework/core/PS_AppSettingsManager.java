/*
 * Keeps the current PS_AppSettings in memory and mirrors them to a Java-serialised file in the
 * app's private files directory. initialize reads that file back. setAppSettings replaces the
 * in-memory copy and rewrites the file. destroy drops both references, so it must be the last
 * call.
 */
package com.sollario.android.reader.framework.core;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the app settings and caches them in the application's storage, so later runs can boot
 * from them before (or without) asking the server again.
 */
public class PS_AppSettingsManager {

	private static String CACHE_FILE = "appsettings.ser";

	private PS_Application application;
	public PS_AppSettings appSettings;

	public PS_AppSettingsManager(PS_Application application){
		this.application = application;
	}

	/**
	 * Loads the cached settings, if any, and reads whether the app uses payments.
	 */
	public void initialize(){
		// The flag comes from a string resource read with Boolean.parseBoolean, so anything other
		// than "true", in any letter case, means false.
		application.setUsesPayments(Boolean.parseBoolean(application.getResources().getString(R.string.ps_uses_payments)));
		File file = getCacheFile();
		// With no file, appSettings keeps its current value, which is null at first. A file that
		// fails to read or cast sets it to null, so callers then get null from getAppSettings.
		if(file.exists()){
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					appSettings = (PS_AppSettings) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				appSettings = null;
			}
		}
	}

	public PS_AppSettings getAppSettings(){
		return appSettings;
	}

	public void setAppSettings(PS_AppSettings appSettings){
		// isDynamic is stamped from the application before the object is cached, so the file
		// carries it too. The caller's object is changed in place.
		appSettings.isDynamic = application.isDynamic();
		this.appSettings = appSettings;
		try {
			// A failed write is only logged. The in-memory settings are already set, so this run
			// goes on with them, while the next run may load the older file or none.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getCacheFile()));
			try {
				out.writeObject(appSettings);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File getCacheFile(){
		return new File(application.getFilesDir(), CACHE_FILE);
	}

	public void destroy(){
		appSettings = null;
		application = null;
	}
}
