/*
 * A Serializable bag of server settings filled by reflection, so each String field name must match
 * its XML tag exactly, case included. Renaming a field stops it from being read, without any
 * error. Fields whose tags are absent stay null.
 */
package com.sollario.android.reader.framework.xml.appsettings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app settings served by get_app_xml.aspx. Each String field is read from the child element of
 * <appsettings> with the same name (PS_XmlParser.parseAppSettingsResponse).
 */
public class PS_AppSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The XML parser never sets this, since it writes only String fields. It stays false unless
	 * other code sets it.
	 */
	public boolean isDynamic = false;
	/**
	 * Starts empty and never null, so callers can iterate it at once. It is filled from
	 * <publication> elements in document order.
	 */
	public ArrayList<PS_PublicationSettings> publications = new ArrayList<PS_PublicationSettings>();

	// Colours (hex, with or without '#')
	public String bgColour, selectedColour;
	public String btnReadBGColour, btnReadTextColour, btnDownloadBGColour, btnDownloadTextColour;
	public String btnListViewBGColour, btnListViewTextColour;
	public String refreshButtonBackgroundColour, refreshButtonTextColour;

	// "yes"/"no" switches
	public String showHeader, showlogo, showSelectedTitle, showReadButton, showDownloadButton;
	/**
	 * The switches stay as the raw strings the server sent; nothing in this class turns them into
	 * booleans.
	 */
	public String showListViewButton, showRefreshButton;

	// Tab labels
	public String namearchive, namereader, namedownloads, namesettings, namesubs, nametitles;

	// Images
	public String brandlogo, placeholderimage;
	public String LogoPortPhone, LogoLandPhone, LogoPortPhoneRet, LogoLandPhoneRet, LogoPortTablet, LogoLandTablet;
	public String openingscreenurlIPhone, openingscreenurlIPhoneLand, openingscreenurlIPad, openingscreenurlIPadLand;

	// Adverts
	public String CustomAdvertSplash, splashtime, CustomAdvertURLOtherScreens;
	public String IPadCustomAdvertSplash, IPadSplashTime, IPadCustomAdvertURLOnOtherScreens;

	// Analytics, social networks and pages
	public String GAIphoneCode, GAIpadCode;
	public String facebookApiKey, SHKTwitterConsumerKey, SHKTwitterSecret;
	public String ContactDeveloperEmail, aboutlocation, privacylocation, faqlocation;
}
