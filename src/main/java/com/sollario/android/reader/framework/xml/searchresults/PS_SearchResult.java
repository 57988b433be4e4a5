/*
 * Plain record of one <result> element. pnum is parsed to an int; the other attributes stay
 * strings.
 */
package com.sollario.android.reader.framework.xml.searchresults;

/**
 * One search hit: the edition, the page, the edition's name and a summary around the term.
 */
public class PS_SearchResult {

	public String eid;
	public int pnum;
	public String name;
	public String summary;
}
