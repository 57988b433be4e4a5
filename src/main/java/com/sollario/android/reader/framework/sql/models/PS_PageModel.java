/*
 * Plain record of one saved page's row, tied to its edition (eguid) and to its publication by
 * guid.
 */
package com.sollario.android.reader.framework.sql.models;

/**
 * A page saved from the reader: its own guid, its edition's and publication's guids, the page
 * number and the edition's name.
 */
public class PS_PageModel {

	public String guid;
	public String eguid;
	public String pubGuid;
	public int page;
	public String name;
}
