/*
 * Turns server XML strings into app objects. App settings, page links and search results are read
 * through DOM; an edition list is read through SAX with PS_PublicationHandler. Each public method
 * catches every exception, prints the stack trace and falls back, so callers must handle both null
 * and empty results. No state is kept between calls, so one instance can parse any mix of
 * responses.
 */
package com.sollario.android.reader.framework.xml;

import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.framework.xml.editions.PS_PublicationHandler;
import com.sollario.android.reader.framework.xml.links.PS_Link;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResult;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the XML answers of the publisher's servers. Malformed input gives null (settings, edition
 * list) or an empty result (links, search results).
 */
public class PS_XmlParser {

	/**
	 * Shared DOM entry point that builds a fresh builder on each call and returns the root
	 * element. A malformed or empty string throws, and each caller catches that.
	 */
	private Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * <appsettings> with one child element per String field of PS_AppSettings, and
	 * <publications><publication GUID=".." name=".." usesPayments=".." psintegration=".."/></publications>.
	 */
	public PS_AppSettings parseAppSettingsResponse(String xml){
		try {
			Element root = parse(xml);
			PS_AppSettings appSettings = new PS_AppSettings();
			NodeList children = root.getChildNodes();
			for(int i = 0; i < children.getLength(); i++){
				// Whitespace text between elements also shows up as child nodes, so non-elements
				// are skipped before the cast to Element.
				if(children.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
				Element element = (Element) children.item(i);
				if(element.getTagName().equals("publications")){
					// getElementsByTagName searches all descendants, so publication elements
					// nested deeper are read too. A missing attribute comes back as an empty
					// string, not null.
					NodeList pubs = element.getElementsByTagName("publication");
					for(int j = 0; j < pubs.getLength(); j++){
						Element pub = (Element) pubs.item(j);
						PS_PublicationSettings settings = new PS_PublicationSettings();
						settings.GUID = pub.getAttribute("GUID");
						settings.name = pub.getAttribute("name");
						settings.usesPayments = pub.getAttribute("usesPayments");
						settings.psintegration = pub.getAttribute("psintegration");
						appSettings.publications.add(settings);
					}
				}else{
					try {
						// Reflection maps the tag name to a public field with exactly the same
						// case, so <bgColour> fills bgColour. A tag in a different case finds no
						// field and is ignored. Fields that are not Strings, such as isDynamic,
						// are never set this way.
						Field field = PS_AppSettings.class.getField(element.getTagName());
						if(field.getType() == String.class){
							field.set(appSettings, element.getTextContent().trim());
						}
					} catch (NoSuchFieldException e) {
						// An element the app does not read
					}
				}
			}
			return appSettings;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The edition list of one publication, read by PS_PublicationHandler.
	 */
	public PS_Publication parsePublicationListResponse(String xml, PS_PublicationSettings settings){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			PS_PublicationHandler handler = new PS_PublicationHandler(settings);
			// The handler's result is read only after parse has returned.
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
			return handler.getEditionList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <links><link page=".." x=".." y=".." w=".." h=".." url=".." color=".." tran=".."/></links>,
	 * grouped by page.
	 */
	public HashMap<Integer, ArrayList<PS_Link>> parseLinksResponse(String xml){
		HashMap<Integer, ArrayList<PS_Link>> linkMap = new HashMap<Integer, ArrayList<PS_Link>>();
		try {
			NodeList nodes = parse(xml).getElementsByTagName("link");
			for(int i = 0; i < nodes.getLength(); i++){
				Element element = (Element) nodes.item(i);
				try {
					// A missing attribute reads as an empty string, so parseInt or parseDouble
					// throws NumberFormatException. Only this link is dropped, and the loop goes
					// on with the next.
					int page = Integer.parseInt(element.getAttribute("page"));
					PS_Link link = new PS_Link();
					link.x = Double.parseDouble(element.getAttribute("x"));
					link.y = Double.parseDouble(element.getAttribute("y"));
					link.w = Double.parseDouble(element.getAttribute("w"));
					link.h = Double.parseDouble(element.getAttribute("h"));
					link.url = element.getAttribute("url");
					link.color = element.getAttribute("color");
					link.tran = Double.parseDouble(element.getAttribute("tran"));
					// Lists are created on demand, so a page is a key only if at least one valid
					// link names it. For example, links on pages 3, 3 and 7 give key 3 with two
					// links and key 7 with one.
					if(!linkMap.containsKey(page)){
						linkMap.put(page, new ArrayList<PS_Link>());
					}
					linkMap.get(page).add(link);
				} catch (NumberFormatException e) {
					// A link without its page, place or transparency is skipped
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return linkMap;
	}

	/**
	 * <results><result eid=".." pnum=".." name=".." summary=".."/></results>.
	 */
	public PS_SearchResults parseSearchResultsResponse(String xml){
		PS_SearchResults searchResults = new PS_SearchResults();
		try {
			NodeList nodes = parse(xml).getElementsByTagName("result");
			for(int i = 0; i < nodes.getLength(); i++){
				Element element = (Element) nodes.item(i);
				PS_SearchResult result = new PS_SearchResult();
				result.eid = element.getAttribute("eid");
				// Unlike links, a bad pnum is not caught per result. The exception reaches the
				// outer catch, so the results read before it are still returned and the rest are
				// lost.
				result.pnum = Integer.parseInt(element.getAttribute("pnum"));
				result.name = element.getAttribute("name");
				result.summary = element.getAttribute("summary");
				searchResults.results.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResults;
	}
}
