/*
 * Plain record of one stored edition's row: identifiers, display name, page count, download state
 * and progress, and a modification stamp.
 */
package com.sollario.android.reader.framework.sql.models;

/**
 * An edition held in the edition database. download_state: 0 queued, 1 paused, 2 downloading,
 * 4 finished. downloadProgress is a percentage, -1 while unknown.
 */
public class PS_EditionModel {

	public String guid;
	public String pubGuid;
	public String name;
	public int pageCount;
	public int download_state;
	public int downloadProgress;
	public String lastModified;
}
