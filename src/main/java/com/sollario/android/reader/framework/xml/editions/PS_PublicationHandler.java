/*
 * Builds a PS_Publication from a SAX stream of editions XML. An editions element creates the
 * publication and a fresh list that the publication holds by the same reference, so editions
 * appended later appear in it. Each edition element fills a new PS_Edition from its attributes,
 * and its end tag appends it. getEditionList returns null until an editions element has been seen.
 */
package com.sollario.android.reader.framework.xml.editions;

import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PS_PublicationHandler extends DefaultHandler
{
	private String guid;
	private PS_Edition edition;
	private ArrayList<PS_Edition> editions;

    private PS_Publication publication;
	public PS_Publication getEditionList() {
		return this.publication;
	}
    private PS_PublicationSettings settings;
	
	public PS_PublicationHandler(PS_PublicationSettings settings) {
		super();
		this.guid = settings.GUID;
        this.settings = settings;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		// Matching uses localName, which SAX fills reliably only for a namespace-aware parser.
		if(localName.equals("editions")) {
			this.publication = new PS_Publication();
			this.publication.guid = guid;
            this.publication.settings = settings;
			this.editions = new ArrayList<PS_Edition>();
			this.publication.editions = editions;
			this.publication.previewPages = atts.getValue("previewPages");
			this.publication.on = atts.getValue("on");
		}
		else if(localName.equals("edition"))
		{
			edition = new PS_Edition();
			edition.pages = atts.getValue("pages");
			edition.lastmodified = atts.getValue("lastmodified");
			edition.editionguid = atts.getValue("editionguid");
			// pubguid comes from the settings GUID, not the XML; absent attributes stay null.
			edition.pubguid = guid;
			edition.name = atts.getValue("name");
			edition.date = atts.getValue("date");
			edition.url = atts.getValue("url");
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName.equals("edition")) {
			// Needs an enclosing editions element to have created the list first.
			editions.add(edition);
		}
	}
}
