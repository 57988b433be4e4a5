package com.sollario.android.reader.framework.xml;

import static org.junit.Assert.*;

import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.framework.xml.links.PS_Link;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The four answers of the publisher's servers as PS_XmlParser reads them, malformed ones included. */
public class ParserTest {

	private final PS_XmlParser parser = new PS_XmlParser();
	private static final String BROKEN = "<appsettings><bgColour>fff</appsettings";

	@Test
	public void appSettingsFillFieldsByElementNameAndListPublications() {
		PS_AppSettings s = parser.parseAppSettingsResponse("<?xml version=\"1.0\"?><appsettings>\n <bgColour> 1f3a5f </bgColour>"
				+ "<namearchive>Archive</namearchive><unknownThing>x</unknownThing><isDynamic>true</isDynamic><publications>"
				+ "<publication GUID=\"g1\" name=\"Daily\" usesPayments=\"NO\" psintegration=\"no\"/>"
				+ "<publication GUID=\"g2\" name=\"Weekly\" usesPayments=\"YES\" psintegration=\"yes\"/></publications></appsettings>");
		assertEquals("1f3a5f", s.bgColour);
		assertEquals("Archive", s.namearchive);
		assertNull(s.showHeader);
		assertFalse("only the app decides isDynamic", s.isDynamic);
		assertEquals(2, s.publications.size());
		PS_PublicationSettings weekly = s.publications.get(1);
		assertEquals("g2 Weekly YES yes", weekly.GUID + " " + weekly.name + " " + weekly.usesPayments + " " + weekly.psintegration);
		assertNull(parser.parseAppSettingsResponse(BROKEN));
	}

	@Test
	public void editionListGoesThroughThePublicationHandler() {
		PS_PublicationSettings settings = new PS_PublicationSettings();
		settings.GUID = "g1";
		PS_Publication p = parser.parsePublicationListResponse("<editions previewPages=\"2\" on=\"yes\">"
				+ "<edition pages=\"4\" lastmodified=\"lm\" editionguid=\"e1\" name=\"1 June\" date=\"2024-06-01\" url=\"http://u/1\"/>"
				+ "<edition pages=\"3\" editionguid=\"e2\" name=\"2 June\"/></editions>", settings);
		assertEquals("g1", p.guid);
		assertSame(settings, p.settings);
		assertEquals("2", p.previewPages);
		assertEquals("yes", p.on);
		assertEquals(2, p.editions.size());
		assertEquals("4, lm, e1, g1, 1 June, 2024-06-01, http://u/1", p.editions.get(0).toString());
		assertNull(parser.parsePublicationListResponse("<editions><edition>", settings));
	}

	@Test
	public void linksAreGroupedByPage() {
		HashMap<Integer, ArrayList<PS_Link>> links = parser.parseLinksResponse("<links>"
				+ "<link page=\"2\" x=\"10\" y=\"10.5\" w=\"30\" h=\"20\" url=\"http://a\" color=\"ff0000\" tran=\"0.3\"/>"
				+ "<link page=\"2\" x=\"1\" y=\"2\" w=\"3\" h=\"4\" url=\"http://b\" color=\"00ff00\" tran=\"0.5\"/>"
				+ "<link x=\"1\" y=\"2\" w=\"3\" h=\"4\" url=\"http://nopage\" color=\"0000ff\" tran=\"1\"/>"
				+ "<link page=\"4\" x=\"5\" y=\"6\" w=\"7\" h=\"8\" url=\"http://c\" color=\"0000ff\" tran=\"1\"/></links>");
		assertEquals(2, links.size());
		assertEquals(2, links.get(2).size());
		PS_Link a = links.get(2).get(0);
		assertEquals("10.0 10.5 30.0 20.0 http://a ff0000 0.3", a.x + " " + a.y + " " + a.w + " " + a.h + " " + a.url + " " + a.color + " " + a.tran);
		assertEquals("http://c", links.get(4).get(0).url);
		assertTrue(parser.parseLinksResponse("<links><link page=").isEmpty());
	}

	@Test
	public void searchResultsAndEmptyOrBrokenAnswers() {
		PS_SearchResults r = parser.parseSearchResultsResponse("<results>"
				+ "<result eid=\"e1\" pnum=\"3\" name=\"1 June\" summary=\"the &lt;b&gt;park&lt;/b&gt;\"/></results>");
		assertEquals(1, r.results.size());
		assertEquals("e1 3 1 June the <b>park</b>", r.results.get(0).eid + " " + r.results.get(0).pnum + " "
				+ r.results.get(0).name + " " + r.results.get(0).summary);
		assertTrue(parser.parseSearchResultsResponse("<results/>").results.isEmpty());
		assertTrue(parser.parseSearchResultsResponse("Server Error").results.isEmpty());
	}
}
