/*
 * An analytics tracker in which each call only writes one info line to the Android log under TAG.
 * Nothing is sent or stored, so the calls need no order, and initialize does not have to come
 * first.
 */
package com.sollario.android.reader.framework.thirdparty.googleanalytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics tracker: it only logs what it is given.
 */
public class PS_GoogleAnalytics {

	private static String TAG = "PS_GoogleAnalytics";

	/**
	 * Callers pass these network names as the network argument of track_social_share. The method
	 * logs whatever string it gets and does not check it against them.
	 */
	public static final String FACEBOOK = "facebook";
	public static final String TWITTER = "twitter";
	public static final String EMAIL = "email";

	public void initialize(String code, Context context){
		Log.i(TAG, "initialize " + code);
	}

	public void track_edition_launch(String pid, String eid){
		Log.i(TAG, "edition launch " + pid + " " + eid);
	}

	public void track_edition_download(String pid, String eid){
		Log.i(TAG, "edition download " + pid + " " + eid);
	}

	public void track_page_turn(String editionName, String pages, Boolean isDownloaded){
		Log.i(TAG, "page turn " + editionName + " " + pages + " " + isDownloaded);
	}

	public void track_social_share(String pid, String eid, int pnum, String network){
		Log.i(TAG, "social share " + network + " " + pid + " " + eid + " " + pnum);
	}

	public void track_app_close(){
		Log.i(TAG, "app close");
	}

	public void stop(){
		Log.i(TAG, "stop");
	}
}
