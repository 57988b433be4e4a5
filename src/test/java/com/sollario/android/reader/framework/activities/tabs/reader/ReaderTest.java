/*
 * Exercises the reader tab end to end on a booted test phone: streaming an edition, opening a
 * downloaded one offline, spread navigation in landscape, rotation, the full-page advert, the
 * menu, and the pages, search and page-number dialogs. Tests reach the reader through open(),
 * which boots the phone once per test and then launches an edition from the archive tab, storing
 * the found reader in r for the label, click and menu helpers. Assertions on PDF link annotations
 * go through annots(), which reads the PDFBox document behind a PDFDoc and prints each annotation
 * as one compact line. pdf() builds blank documents used as downloaded files and as loader
 * targets.
 */
package com.sollario.android.reader.framework.activities.tabs.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_FullPageAd;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pagenumber.PS_PageNumberDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages.PS_PagesDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search.PS_SearchAdapter;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search.PS_SearchBox;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import pdftron.PDF.PDFDoc;

/** The reader tab through the tab host as the app builds it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	static final String FREE = "7d1c2a10-0001-4000-8000-00000000f001";
	/**
	 * The expected annotations of page 1: a translucent square over the link area, followed by a
	 * borderless link whose box is the square's box grown by 5 points on every side, in annots()
	 * format.
	 */
	static final String LINK1 = "Square 61.2 158.4 306.0 237.6 bw=1.0 c=[1.0, 0.0, 0.0] ic=[1.0, 0.0, 0.0] op=0.3; "
			+ "Link 56.2 153.4 311.0 242.6 bw=0.0 http://mobile.reader.example/pages/weather.html; ";

	Phone phone;
	PS_Application app;
	PS_Reader r;

	/** Opens the i-th (newest first) edition of the free publication from the archive tab. */
	PS_Reader open(int i) {
		if (phone == null) {
			phone = Phone.boot();
			app = (PS_Application) Phone.app();
		}
		// The archive tab is opened first because editions are launched from it, as a user would
		// do.
		phone.tabHost().openArchiveTab();
		app.launchEdition(phone.tabHost(), edition(i));
		phone.idle();
		// The reader found after idling is kept in r for label(), click() and menu().
		return r = phone.find(PS_Reader.class);
	}

	PS_Edition edition(int i) {
		return app.getPublication(FREE).editions.get(i);
	}

	/**
	 * The page label reads "current / total", or "first-last / total" when two pages are shown
	 * side by side.
	 */
	String label() {
		return ((TextView) r.findViewById(R.id.reader_pagenumber)).getText().toString();
	}

	void click(int id) {
		r.findViewById(id).performClick();
		phone.idle();
	}

	void network(NetworkInfo info) {
		// Passing null makes the connectivity service report no active network; passing a saved
		// NetworkInfo brings it back.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Opens the reader's menu and taps the items with these ids, submenus first. */
	void menu(int... ids) {
		click(R.id.ps_reader_menu_btn);
		for (int id : ids) {
			// Each id is looked up in the newest dialog, because choosing a submenu item opens a
			// new list dialog for its children; an id not found in that list is silently skipped.
			ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			for (int i = 0; i < lv.getCount(); i++)
				if (((MenuItem) lv.getItemAtPosition(i)).getItemId() == id)
					lv.performItemClick(null, i, 0);
		}
		phone.idle();
	}

	static String annots(PDFDoc doc, int pnum) throws Exception {
		StringBuilder s = new StringBuilder();
		// Reaches the PDFBox PDDocument held in the PDFDoc's private field pdf; PDFBox counts
		// pages from 0, so the 1-based page number is lowered by one.
		for (PDAnnotation a : ((PDDocument) ReflectionHelpers.getField(doc, "pdf")).getPage(pnum - 1).getAnnotations()) {
			PDRectangle b = a.getRectangle();
			// Locale.ROOT keeps a dot as the decimal sign, so the expected strings do not depend
			// on the default locale; bw is the border width from the annotation's BS dictionary.
			s.append(String.format(Locale.ROOT, "%s %.1f %.1f %.1f %.1f bw=%s", a.getSubtype(), b.getLowerLeftX(), b.getLowerLeftY(), b.getUpperRightX(),
					b.getUpperRightY(), a.getCOSObject().getCOSDictionary(COSName.BS).getFloat(COSName.W)));
			// Squares add their border colour, interior colour and opacity; every other annotation
			// is read as a link with a URI action and adds its URI.
			if (a instanceof PDAnnotationSquareCircle)
				s.append(" c=" + Arrays.toString(a.getColor().getComponents()) + " ic=" + Arrays.toString(((PDAnnotationSquareCircle) a).getInteriorColor().getComponents())
						+ " op=" + ((PDAnnotationSquareCircle) a).getConstantOpacity());
			else
				s.append(" " + ((PDActionURI) ((PDAnnotationLink) a).getAction()).getURI());
			s.append("; ");
		}
		return s.toString();
	}

	/**
	 * Builds a document of the given number of blank letter pages (612 by 792 points) and returns
	 * its bytes, closing the document after saving.
	 */
	static byte[] pdf(int pages) throws Exception {
		PDDocument d = new PDDocument();
		for (int i = 0; i < pages; i++)
			d.addPage(new PDPage(PDRectangle.LETTER));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		d.save(out);
		d.close();
		return out.toByteArray();
	}

	@Test
	public void streamsAnEditionAndAddsItsLinks() throws Exception {
		open(0);
		// A streamed edition is cached under the files directory as
		// pdf/publication/edition/cache.pdf, so a non-empty file there shows the pages came
		// through the cache.
		File cache = new File(app.getFilesDir(), "pdf/" + FREE + "/" + edition(0).editionguid + "/cache.pdf");
		assertTrue(cache.length() > 0);
		assertEquals("1 / 4", label());
		assertFalse(r.progressDialog.isShowing());
		assertEquals(View.GONE, r.findViewById(R.id.center_progress_bar).getVisibility());
		// x=10 y=70 w=40 h=10 (percent, from the top) on a 612 x 792 page, box padded by 5 for the link
		assertEquals(LINK1, annots(r.mPDFView.getDoc(), 1));
		// Page 2 has no links in the served list, so no annotations are added to it.
		assertEquals("", annots(r.mPDFView.getDoc(), 2));
		assertTrue(annots(r.mPDFView.getDoc(), 4).contains("c=[0.0, 1.0, 0.0] ic=[0.0, 1.0, 0.0] op=0.5; Link"));
	}

	@Test
	public void opensADownloadOfflineAsksForTheNetworkToStreamAndCleansTheCache() throws Exception {
		phone = Phone.boot();
		app = (PS_Application) Phone.app();
		// A downloaded copy is faked for edition 1: a four-page file at the path the app uses for
		// full editions, plus a download record marked finished, all before the network is
		// switched off.
		PS_Edition saved = edition(1);
		File full = new File(app.getFullEditionPath(saved.editionguid));
		full.getParentFile().mkdirs();
		java.nio.file.Files.write(full.toPath(), pdf(4));
		PS_EditionDataSource db = app.getDownloadManager().getEditionDataSource();
		db.createEdition(saved.editionguid, FREE, 4, saved.name);
		db.notifyDownloadFinished(saved.editionguid);
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);

		// The downloaded edition opens without a network and with no spinner or progress dialog
		// left showing.
		open(1);
		assertEquals("1 / 4", label());
		assertFalse(r.progressDialog.isShowing());
		assertEquals(View.GONE, r.findViewById(R.id.center_progress_bar).getVisibility());

		open(0);
		// Edition 0 has no download, so with no network the reader asks before streaming; the
		// negative button leaves the edition flag set and no document loaded.
		assertEquals("Network Unavailable", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		phone.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(r.editionFlag);
		assertNull(r.mPDFView.getDoc());

		open(0);
		// The network is brought back before the positive button is pressed, so the retried stream
		// succeeds and adds the same links as when online.
		network(online);
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LINK1, annots(r.mPDFView.getDoc(), 1));
		File cache = new File(app.getFilesDir(), "pdf/" + FREE + "/" + edition(0).editionguid + "/cache.pdf");
		assertTrue(cache.exists());

		// Finishing the tab host destroys the reader, which deletes the streaming cache while the
		// downloaded file stays in place.
		phone.tabHost().finish();
		phone.idle();
		assertTrue(r.isDestroyed());
		assertFalse(cache.exists());
		assertTrue(full.exists());
	}

	@Test
	@Config(qualifiers = "land")
	public void navigatesBySpreadsInLandscapeAndKeepsTheDocumentOnRotation() throws Exception {
		// The configured landscape orientation puts the reader in two-page mode from the start.
		open(0);
		StringBuilder labels = new StringBuilder(label());
		for (int id : new int[] { R.id.reader_next_page, R.id.reader_next_page, R.id.reader_next_page, R.id.reader_previous_page,
				R.id.reader_first_page, R.id.reader_last_page }) {
			click(id);
			labels.append(", ").append(label());
		}
		// The cover page stands alone, later pages pair up: 1, then 2-3, then 4 alone; Next on the
		// last spread stays on 4, Previous goes back to 2-3, First gives 1 and Last gives 4.
		assertEquals("1 / 4, 2-3 / 4, 4 / 4, 4 / 4, 2-3 / 4, 1 / 4, 4 / 4", labels.toString());
		assertEquals(View.GONE, r.findViewById(R.id.left_progress_bar).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.right_progress_bar).getVisibility());

		click(R.id.reader_first_page);
		// Page mode switches to single pages; the icon then shows the double-page picture, and two
		// Next taps from page 1 land on page 3.
		click(R.id.reader_page_mode);
		assertEquals(R.drawable.ic_double_page, (int) ReflectionHelpers.getField(r.findViewById(R.id.iv_dps), "mResource"));
		click(R.id.reader_next_page);
		click(R.id.reader_next_page);
		assertEquals(3, r.mPDFView.getCurrentPage());

		// The document is kept so that after the turn the test can check the same object is still
		// loaded and not reopened.
		PDFDoc doc = r.mPDFView.getDoc();
		Configuration portrait = new Configuration(r.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The configuration change is delivered by hand; the reader swaps layouts but must move
		// the same PDF view into the new pdfcontainer and keep page 3.
		r.onConfigurationChanged(portrait);
		assertEquals("3 / 4", label());
		assertSame(doc, r.mPDFView.getDoc());
		assertSame(r.findViewById(R.id.pdfcontainer), r.mPDFView.getParent());
		// the turned layout keeps the buttons' words and no spinner over the loaded page
		assertEquals(View.GONE, r.findViewById(R.id.center_progress_bar).getVisibility());
		StringBuilder words = new StringBuilder();
		for (int id : new int[] { R.id.ps_reader_menu_btn, R.id.ps_reader_pages_button, R.id.ps_reader_search_btn, R.id.ps_reader_exit_btn })
			words.append(((TextView) r.findViewById(id)).getText()).append(' ');
		assertEquals(app.getLanguage().menu + " " + app.getLanguage().pages + " " + app.getLanguage().search + " " + app.getLanguage().exit + " ", words.toString());
		click(R.id.reader_page_mode);
		assertEquals(R.drawable.ic_double_page, (int) ReflectionHelpers.getField(r.findViewById(R.id.iv_dps), "mResource"));
		// a turn on a page whose label reads the same in both orientations still shows the label
		click(R.id.reader_first_page);
		// Page 1 reads "1 / 4" in both orientations, which is why this turn checks the label is
		// still set when it does not change.
		Configuration landscape = new Configuration(portrait);
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		r.onConfigurationChanged(landscape);
		assertEquals("1 / 4", label());
	}

	@Test
	public void aTurnOrALeaveBeforeTheDelayedSetupIsSafe() {
		// No idle runs between the launch and the turn, so the configuration change reaches the
		// reader before its delayed setup; the setup that runs afterwards must still show page 1
		// inside the new container.
		phone = Phone.boot();
		app = (PS_Application) Phone.app();
		phone.tabHost().openArchiveTab();
		app.launchEdition(phone.tabHost(), edition(0));
		r = phone.find(PS_Reader.class);
		Configuration landscape = new Configuration(r.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		r.onConfigurationChanged(landscape);
		phone.idle();
		assertEquals("1 / 4", label());
		assertSame(r.findViewById(R.id.pdfcontainer), r.mPDFView.getParent());

		// The second boot repeats the race with finishing the activity instead of turning, and
		// idling afterwards must not fail on the destroyed reader.
		phone = Phone.boot();
		phone.tabHost().openArchiveTab();
		app.launchEdition(phone.tabHost(), edition(0));
		r = phone.find(PS_Reader.class);
		phone.tabHost().finish();
		phone.idle();
		assertTrue(r.isDestroyed());
	}

	@Test
	@Config(qualifiers = "land")
	public void anOddPageCountEndsOnASpread() {
		// Edition 2 has three pages, so in landscape the spreads are 1 and 2-3, and both Next and
		// Last end on the 2-3 spread with current page 3.
		open(2);
		click(R.id.reader_next_page);
		assertEquals("2-3 / 3", label());
		click(R.id.reader_next_page);
		click(R.id.reader_last_page);
		assertEquals("2-3 / 3", label());
		assertEquals(3, r.mPDFView.getCurrentPage());
	}

	@Test
	public void showsTheFullPageAdForItsTime() {
		phone = Phone.boot();
		app = (PS_Application) Phone.app();
		PS_AppSettings settings = app.getAppSettingsManager().getAppSettings();
		// An advert address and a display time in the app settings make launching an edition show
		// the full-page advert before the reader.
		settings.CustomAdvertSplash = "http://mobile.reader.example/pages/advert.html";
		settings.splashtime = "3";
		app.launchEdition(phone.tabHost(), edition(0));
		// The advert appears only after some queued work runs, so the test idles until the
		// activity can be found.
		assertTrue(phone.idleUntil(() -> phone.find(PS_FullPageAd.class) != null));
		PS_FullPageAd ad = phone.find(PS_FullPageAd.class);
		assertEquals(settings.CustomAdvertSplash, shadowOf((WebView) ad.findViewById(R.id.ps_fullpagead_webview)).getLastLoadedUrl());
		// The text view shows the remaining time, which starts at the configured value; a full
		// idle then runs the timer to the end and the advert finishes itself.
		assertEquals("3", ((TextView) ad.findViewById(R.id.ps_fullpagead_textview)).getText().toString());
		phone.idle();
		assertTrue(ad.isDestroyed());

		// Built directly with a long delay, this advert cannot time out during the test, so only
		// the local kill broadcast can make it finish.
		ad = Robolectric.buildActivity(PS_FullPageAd.class, new Intent().putExtra("urlTarget", "about:blank").putExtra("timeDelay", 60)).setup().get();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PS_FullPageAd.SPLASH_KILL_INTENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void menuSavesSharesAndOpensTheDialogs() {
		open(0);
		String eid = edition(0).editionguid, link = PS_Sollario.generateShareUrl(eid, 1);
		// A menu key press and release on the tab host opens the reader's menu as a list dialog,
		// in the order pages, share, save, search.
		phone.tabHost().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		phone.tabHost().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(app.getLanguage().pages + "," + app.getLanguage().share + "," + app.getLanguage().save + "," + app.getLanguage().search,
				items.getItemAtPosition(0) + "," + items.getItemAtPosition(1) + "," + items.getItemAtPosition(2) + "," + items.getItemAtPosition(3));
		ShadowDialog.getLatestDialog().dismiss();
		// Saving the same page a second time is refused with a different toast, so the first save
		// must have been recorded.
		menu(R.id.ps_menu_item_save, R.id.ps_menu_item_save_page);
		assertEquals(app.getLanguage().pageaddedtodownloads, Phone.lastToast());
		menu(R.id.ps_menu_item_save, R.id.ps_menu_item_save_page);
		assertEquals(app.getLanguage().pagealreadyindownloads, Phone.lastToast());
		menu(R.id.ps_menu_item_save, R.id.ps_menu_item_save_edition);
		assertNotNull(app.getDownloadManager().getEditionDataSource().getEdition(eid));

		menu(R.id.ps_menu_item_share, R.id.ps_menu_item_share_email);
		// Outgoing intents are collected in phone.outside, so the last entry is the share mail
		// just sent.
		Intent mail = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Daily Courier - Edition 3 June 2024"));
		menu(R.id.ps_menu_item_share, R.id.ps_menu_item_share_facebook);
		// Both social share paths write their message to the log under their wrapper's tag, which
		// the test reads through ShadowLog; each must carry the page share link built from the
		// edition guid and page 1.
		assertTrue(ShadowLog.getLogsForTag("FacebookWrapper").get(0).msg.contains(link));
		menu(R.id.ps_menu_item_share, R.id.ps_menu_item_share_twitter);
		assertTrue(ShadowLog.getLogsForTag("TwitterWrapper").get(0).msg.endsWith(link + " 3 June 2024"));

		menu(R.id.ps_menu_item_pages);
		assertNotNull(phone.find(PS_PagesDialog.class));
		phone.find(PS_PagesDialog.class).finish();
		menu(R.id.ps_menu_item_search);
		assertNotNull(phone.find(PS_SearchBox.class));
		phone.find(PS_SearchBox.class).finish();
		// With no network, choosing search shows a connection error toast instead of opening the
		// search box.
		network(null);
		menu(R.id.ps_menu_item_search);
		assertTrue(Phone.lastToast().startsWith("Connection error"));
	}

	@Test
	public void pagesDialogGoesToTheTappedPage() {
		open(0);
		click(R.id.ps_reader_pages_button);
		PS_PagesDialog dialog = phone.find(PS_PagesDialog.class);
		AdapterView<?> grid = (AdapterView<?>) dialog.findViewById(R.id.ps_pages_grid);
		assertEquals(4, grid.getCount());
		// Grid positions count from 0, so tapping position 2 opens page 3.
		grid.performItemClick(null, 2, 0);
		phone.idle();
		assertEquals("3 / 4", label());
	}

	@Test
	public void searchListsHitsAndGoesToTheTappedOne() {
		open(0);
		click(R.id.ps_reader_search_btn);
		PS_SearchBox box = phone.find(PS_SearchBox.class);
		EditText term = (EditText) box.findViewById(R.id.ps_search_text);
		ListView results = (ListView) box.findViewById(R.id.ps_search_results_lv);
		// A search with an empty term sets no adapter; a term with no hits flips to child 1, and a
		// term with hits flips back to child 0.
		box.search(null);
		phone.idle();
		assertNull(results.getAdapter());

		term.setText("nothing like this");
		box.search(null);
		phone.idle();
		assertEquals(1, ((ViewFlipper) box.findViewById(R.id.ps_results_flipper)).getDisplayedChild());

		term.setText("crossword #212");
		box.search(null);
		phone.idle();
		assertEquals(0, ((ViewFlipper) box.findViewById(R.id.ps_results_flipper)).getDisplayedChild());
		// The first hit for this term is on page 4, so results carry the page number of each
		// match.
		assertEquals(4, ((PS_SearchAdapter) results.getAdapter()).getItem(0).pnum);

		term.setText("lighthouse");
		box.search(null);
		phone.idle();
		assertEquals(0, ((ViewFlipper) box.findViewById(R.id.ps_results_flipper)).getDisplayedChild());
		assertEquals(1, results.getCount());
		// The row is built through the adapter to read its name, page and summary texts before
		// tapping it, which moves the reader to the hit's page 2.
		View item = results.getAdapter().getView(0, null, results);
		assertEquals("3 June 2024", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(app.getLanguage().page + " 2", ((TextView) item.findViewById(R.id.tv_pnum)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.tv_summary)).getText().toString().contains("Lighthouse restoration"));
		results.performItemClick(item, 0, 0);
		phone.idle();
		assertEquals("2 / 4", label());
	}

	@Test
	public void pageNumberDialogTakesOnlyPagesOfTheEdition() {
		open(0);
		click(R.id.reader_pagenumber);
		PS_PageNumberDialog dialog = phone.find(PS_PageNumberDialog.class);
		assertEquals("/ 4", ((TextView) dialog.findViewById(R.id.tv_page_count)).getText().toString());
		// Empty text, 0, a number past the last page and a non-number are all refused and leave
		// the dialog open; only 1 to 4 is accepted.
		for (String refused : new String[] { "", "0", "5", "x" }) {
			((EditText) dialog.findViewById(R.id.et_page_num)).setText(refused);
			dialog.findViewById(R.id.tv_page_button).performClick();
			assertFalse(refused, dialog.isFinishing());
		}
		((EditText) dialog.findViewById(R.id.et_page_num)).setText("4");
		dialog.findViewById(R.id.tv_page_button).performClick();
		phone.idle();
		assertEquals("4 / 4", label());
	}

	@Test
	public void linkLoaderHoldsPagesUntilTheListArrivesAndStopsWhenDestroyed() throws Exception {
		open(0);
		// A separate three-page document lets the loader be driven by hand; the edition id matches
		// nothing, so the loader's own request brings no link list.
		PDFDoc doc = new PDFDoc(new ByteArrayInputStream(pdf(3)));
		PS_LinkLoader loader = new PS_LinkLoader(app, "no-such-edition", null);
		phone.idle();
		// Pages reported before the link list arrives get no annotations; they are held and given
		// their links when parseXml runs.
		loader.pageReady(1, doc);
		loader.pageReady(2, doc);
		assertEquals("", annots(doc, 1));
		loader.parseXml("<links><link page=\"1\" x=\"0\" y=\"0\" w=\"50\" h=\"50\" url=\"http://a.example/\" color=\"ff\" tran=\"0.25\"/>"
				+ "<link page=\"3\" x=\"0\" y=\"0\" w=\"10\" h=\"10\" url=\"http://b.example/\" color=\"8000\" tran=\"1\"/></links>");
		// Page 1 at x=0, y=0, w=h=50% maps to 0..306 across and 396..792 up, the link grown by 5
		// on each side; colour "ff" is read as hex RGB giving blue 1.0, and tran becomes the
		// opacity 0.25.
		assertEquals("Square 0.0 396.0 306.0 792.0 bw=1.0 c=[0.0, 0.0, 1.0] ic=[0.0, 0.0, 1.0] op=0.25; Link -5.0 391.0 311.0 797.0 bw=0.0 http://a.example/; ",
				annots(doc, 1));
		// Page 2 was reported ready but has no entry in the list, so it stays empty; page 3 only
		// gets its links once it is reported, and colour "8000" gives green 128/255.
		assertEquals("", annots(doc, 2));
		loader.pageReady(3, doc);
		assertTrue(annots(doc, 3).contains("c=[0.0, 0.5019608, 0.0] ic=[0.0, 0.5019608, 0.0] op=1.0; Link"));
		// After destroy, a page reported again gets nothing more: page 1 still holds just its
		// square and its link.
		loader.destroy();
		loader.pageReady(1, doc);
		assertEquals(2, annots(doc, 1).split("; ").length);
	}
}
