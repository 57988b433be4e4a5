/*
 * Plain link record. The parser makes one for each valid <link> element and groups it under its
 * page number.
 */
package com.sollario.android.reader.framework.xml.links;

/**
 * A link on a page: x, y, w, h in percent of the page, the target url, the highlight colour (hex)
 * and its transparency.
 */
public class PS_Link {

	public double x, y, w, h;
	public String url;
	public String color;
	public double tran;
}
