/*
 * Mutable holder for one publication's parsed edition list and the settings it was requested with.
 * No field has a default, so each starts null.
 */
package com.sollario.android.reader.framework.xml.editions;

import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

/**
 * A publication's edition list, as PS_PublicationHandler reads it.
 */
public class PS_Publication {

	public String guid;
	public PS_PublicationSettings settings;
	public ArrayList<PS_Edition> editions;
	public String previewPages;
	public String on;
}
