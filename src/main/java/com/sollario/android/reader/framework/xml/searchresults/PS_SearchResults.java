/*
 * Wrapper whose results list starts empty and gets results appended in document order.
 */
package com.sollario.android.reader.framework.xml.searchresults;

import java.util.ArrayList;

public class PS_SearchResults {

	public ArrayList<PS_SearchResult> results = new ArrayList<PS_SearchResult>();
}
