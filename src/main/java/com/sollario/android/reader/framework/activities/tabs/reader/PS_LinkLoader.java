/*
 * Adds clickable URI link annotations, each with a tinted square beneath it, to pages of a PDFTron
 * document, using link data downloaded once per edition. The constructor starts the download, and
 * parseXml turns the reply into a page-to-links map and marks the loader ready. Pages reported
 * through pageReady wait in a queue until then and are annotated in arrival order. destroy stops
 * any further parsing, queue processing or insertion.
 */
package com.sollario.android.reader.framework.activities.tabs.reader;

import android.content.Context;
import android.graphics.Color;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.links.PS_Link;

import java.util.ArrayList;
import java.util.HashMap;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Action;
import pdftron.PDF.Annot;
import pdftron.PDF.Annots.Link;
import pdftron.PDF.Annots.Square;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Page;
import pdftron.PDF.Rect;

public class PS_LinkLoader {

	private static String LINK_URL = "https://mobile.reader-host.example/links.aspx?type=link&eid=";

	private String eid;
	/**
	 * Keyed by page number. Null until parseXml runs, and pages without an entry get no
	 * annotations.
	 */
	private HashMap<Integer,ArrayList<PS_Link>> linkMap;
	private boolean isFinished = false;
	private PDFDoc doc;
	private boolean isReady = false;
	private ArrayList<Integer> pageQueue = new ArrayList<Integer>();
	private boolean isRunning = false;
	private String customColour;
	private String customTransparency;
	private Context context;

	public PS_LinkLoader(Context context, String eid, PDFDoc doc){
		this.context = context;
		this.eid = eid;
		this.doc = doc;
		init();
		customColour = context.getString(R.color.reader_customLinkColour);
		customTransparency = context.getString(R.string.reader_customTransparency);
	}


	private void init(){
		// Download and parse link xml
		PS_HttpRetriever hr = new PS_HttpRetriever(context, LINK_URL+this.eid, new PS_HttpRetriever.HttpRetrieverListener() {

			@Override
			public void finished(String result) {
				parseXml(result);				
			}

			@Override
			public void cancelled() {

			}
		});
		hr.execute();
	}

	/**
	 * The document passed here is used only if the constructor received null; otherwise it is
	 * ignored.
	 */
	public void pageReady(int pnum, PDFDoc doc){
		if(this.doc==null){
			this.doc = doc;
		}
		pageQueue.add(pnum);
		processNextPage();

	}

	protected void parseXml(String xmlStr){
		if(!isFinished){
			PS_XmlParser parser = new PS_XmlParser();
			linkMap = parser.parseLinksResponse(xmlStr);
			isReady=true;
			processNextPage();
		}
	}


	protected void processNextPage(){
		// A page queued before the map exists waits here. Once the map is ready, the recursive
		// call below drains the queue one page per call, and an error on one page is printed
		// without stopping the rest.
		if(isReady&&!isRunning&&!isFinished&&pageQueue.size()>0){
			isRunning = true;
			int thisPage = pageQueue.remove(0);
			if(linkMap.get(thisPage)!=null){
				try {
					Page page = this.doc.getPage(thisPage);
					ArrayList<PS_Link> links = linkMap.get(thisPage);
					for(PS_Link link : links){
						insertLink(link,page);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isRunning=false;
			processNextPage();
		}
	}


	protected void insertLink(PS_Link link, Page page) {
		if(!isFinished){
			try
			{
				double pageX = page.getPageWidth();
				double pageY = page.getPageHeight();

				//Need to get percentage of page for Y because PDFTron works with co-ordinates other than the ones we already have
				double x1 = link.x;
				// Percent from the top of the page becomes percent from the bottom of the PDF
				// page: y=20, h=5 gives y1=75.
				double y1 = 100-(link.y+link.h);
				
				//Using page size to translate percentage to points for actual locations on the page, and then adding width/height to reach x2,y2
				double xRect1 = (pageX/100*x1);
				double yRect1 = (pageY/100*y1);
				double xRect2 = xRect1+(pageX/100*link.w);
				double yRect2 = yRect1+(pageY/100*link.h);
				// On a 600 x 800 page with x=10 and w=30, that example spans 60..240 horizontally
				// and 600..640 vertically.
				Rect rect = new Rect(xRect1, yRect1, xRect2, yRect2);
				// Create a new link, padded by 5 points on every side
				xRect1-=5;
				yRect1-=5;
				xRect2+=5;
				yRect2+=5;
				// After padding, the clickable area in that example becomes 55..245 by 595..645,
				// larger than the visible square.
				Rect clickablerect = new Rect(xRect1, yRect1, xRect2, yRect2);
				Link linkAnnot = Link.create(doc, clickablerect, Action.createURI(doc, link.url));
				Annot.BorderStyle bs = linkAnnot.getBorderStyle();
				bs.setWidth(0);
				linkAnnot.setBorderStyle(bs);

				//Square the width and height which has the link in for a subtle negative to positive space highlight
				Square square = Square.create(doc, rect);
				bs = square.getBorderStyle();
				bs.setWidth(1); //1 pixel width
				square.setBorderStyle(bs);
				ColorPt color;
				// Any colour resource other than "#0000" overrides every link's own colour, and
				// its first character is dropped before parsing.
				if(this.customColour.equalsIgnoreCase("#0000")){ //Transparent means no custom colour is set
					color = PS_LinkLoader.getColor(link.color);
				} else {
					color = PS_LinkLoader.getColor(this.customColour.substring(1));
				}
				square.setColor(color, 3);
				square.setInteriorColor(color, 3);
				// A non-empty transparency resource is parsed as a double and overrides each
				// link's own tran.
				square.setOpacity((!this.customTransparency.equalsIgnoreCase("")) ? Double.parseDouble(this.customTransparency) : link.tran);

				page.annotPushBack(square);
				page.annotPushBack(linkAnnot);
			}
			catch (PDFNetException e1)
			{
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Left-pads the hex string with zeros to six digits and scales each channel to 0..1: "ff"
	 * becomes "#0000ff", giving 0, 0, 1.0. Returns null if ColorPt creation throws.
	 */
	private static ColorPt getColor(String color){
		while(color.length()<6){
			color="0"+color;
		}
		color = "#"+color;
		int colorValue = Color.parseColor(color);
		double r = Color.red(colorValue) / 255.0;
        double g = Color.green(colorValue) / 255.0;
        double b = Color.blue(colorValue) / 255.0;
		try{
			return new ColorPt(r,g,b);
		}
		catch(PDFNetException e){
			e.printStackTrace();
			return null;
		}
	}

	public void destroy(){
		// Only sets the flag. The download already started is not cancelled; its result is simply
		// ignored.
		this.isFinished=true;
	}



}
