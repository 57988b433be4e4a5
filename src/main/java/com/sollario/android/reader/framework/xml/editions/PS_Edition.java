/*
 * Holds one edition's string attributes from the edition XML; toString joins the seven strings
 * with commas, omitting pagesList.
 */
package com.sollario.android.reader.framework.xml.editions;

import java.util.ArrayList;

public class PS_Edition {

	public String pages, lastmodified, editionguid, pubguid, name, date, url;
    public ArrayList<PS_Page> pagesList;

	@Override
	public String toString() {
		return this.pages + ", " + this.lastmodified + ", " + this.editionguid + ", " + this.pubguid + ", " + this.name + ", " + this.date + ", " + this.url; 
	}
}
