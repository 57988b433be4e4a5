/*
 * Holds the listener interfaces that the framework's background work reports through, plus two
 * static string helpers.
 */
package com.sollario.android.reader.framework.core;

import android.graphics.Color;

/**
 * Shared listener types and helpers of the reader framework.
 */
public class PS_Sollario {

	private static String SHARE_URL = "http://mobile.reader.example/share.aspx";

	public interface GenericListener {
		public void finished();
		public void cancelled();
	}

	public interface DownloaderListener {
		public void progressUpdate(Integer progress);
		public void finished();
		public void cancelled();
	}

	/**
	 * Turns a settings colour ("ffffff" or "#ffffff") into a colour int.
	 */
	public static int getColourCode(String colour){
		// Trims first, so " ffffff " also works. Color.parseColor throws IllegalArgumentException
		// for an unknown colour, and a null argument throws NullPointerException at trim.
		colour = colour.trim();
		if(!colour.startsWith("#")){
			colour = "#" + colour;
		}
		return Color.parseColor(colour);
	}

	/**
	 * The link that is shared for a page of an edition.
	 */
	public static String generateShareUrl(String eid, int pnum){
		// Values are appended without URL encoding, so eid "abc" and page 5 add "?eid=abc&pnum=5"
		// to SHARE_URL.
		return SHARE_URL + "?eid=" + eid + "&pnum=" + pnum;
	}
}
