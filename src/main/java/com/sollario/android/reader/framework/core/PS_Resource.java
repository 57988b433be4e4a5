/*
 * Plain holder with public, mutable fields; the constructor stores both values as given, without
 * checks.
 */
package com.sollario.android.reader.framework.core;

/**
 * A file to download: its URL and the name it is saved under.
 */
public class PS_Resource {

	public String url;
	public String filePath;

	public PS_Resource(String url, String filePath){
		this.url = url;
		this.filePath = filePath;
	}
}
