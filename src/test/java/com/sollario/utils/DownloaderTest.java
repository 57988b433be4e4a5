package com.sollario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.android.reader.framework.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	private final Object[] outcome = new Object[1];

	private Downloader download(String url, String fileName) {
		Downloader downloader = new Downloader();
		downloader.setContext(Phone.app());
		downloader.setFileUrl(url);
		downloader.setFileName(fileName);
		downloader.setDownloadlistener(new DownloadListener() {
			@Override
			public void finished(Document document) {
				outcome[0] = document;
			}

			@Override
			public void cancelled() {
				outcome[0] = "cancelled";
			}
		});
		downloader.execute();
		new Phone().idleUntil(() -> outcome[0] != null);
		return downloader;
	}

	@Test
	public void savesTheFeedInPrivateFilesAndParsesIt() {
		download("http://mobile.reader.example/list_editions_android.aspx?publicationguid=7d1c2a10-0001-4000-8000-00000000f001", "feeds/editions.xml");
		Document document = (Document) outcome[0];
		assertEquals("editions", document.getDocumentElement().getNodeName());
		assertTrue(document.getElementsByTagName("edition").getLength() > 0);
		assertTrue(new File(Phone.app().getFilesDir(), "feeds_editions.xml").length() > 0);
	}

	@Test
	public void aMissingFeedIsCancelled() {
		download("http://mobile.reader.example/no_such_feed.xml", "missing.xml");
		assertEquals("cancelled", outcome[0]);
	}
}
