/*
 * Loads every screen text once, in the constructor, from a raw XML resource. Each element name is
 * matched to a public String field by reflection. Unknown elements are ignored, and fields with no
 * element stay null, so code reading a text must cope with null when the resource lacks it.
 */
package com.sollario.android.reader.languages;

import android.content.Context;

import com.sollario.android.reader.framework.R;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The texts the screens show, read from res/raw/language: <language><field>text</field>...</language>,
 * each element named as the field it fills.
 */
public class PS_Language {

	public String cancel, cancelanddeletethusedition, checkoutthisedition, close, contactthedeveloper, delete;
	public String deletethisedition, deletethispage, download, downloadedition, downloading, downloadpage;
	public String downloadwillberesumed, editionaddedtodownloadqueue, editionalreadyindownloads, editions, email, entersearchterm;
	public String exit, facebook, feedback, frequentlyaskedquestions, initializing, listview;
	public String loading, menu, nonetworkconnection, page, pageaddedtodownloads, pagealreadyindownloads;
	public String pagedeleted, pages, password, pause, paused, pleasewait;
	public String privacypolicy, queued, read, readourprivacypolicy, readourtermsandconditions, refresh;
	public String resume, save, search, searching, selectanoption, selectapage;
	public String share, sub_manager, termsandconditions, twitter, yes, youhavenosavededitions;
	public String youhavenosavedpages;

	public PS_Language(Context context){
		try {
			InputStream is = context.getResources().openRawResource(R.raw.language);
			try {
				// Only direct children of the root are read. Any element nested inside a text
				// element becomes part of that text's getTextContent instead of filling a field.
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement().getChildNodes();
				for(int i = 0; i < nodes.getLength(); i++){
					Node node = nodes.item(i);
					if(node.getNodeType() == Node.ELEMENT_NODE){
						try {
							Field field = PS_Language.class.getField(node.getNodeName());
							// Text is stored as found, without trimming, so whitespace around it
							// in the resource reaches the screen.
							field.set(this, node.getTextContent());
						} catch (NoSuchFieldException e) {
							// A text no screen reads
						}
					}
				}
			} finally {
				// Closing in finally releases the stream even when parsing throws. Fields are set
				// only after the whole document is built, so a parse failure leaves every field
				// null and the outer catch only prints.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
