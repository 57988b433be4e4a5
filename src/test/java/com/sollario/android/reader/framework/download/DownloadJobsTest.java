/*
 * Exercises the edition downloads end to end. Editions are queued from the archive, from the
 * downloads screen and directly, fetched from the stub server, read in the reader, then paused,
 * cancelled, deleted and cleared. Two tools control timing: hold sends every AsyncTask into a list
 * until release runs them on the serial executor, and largeEdition makes the next download block
 * inside getFilesDir until a latch opens. The static helpers are shared with DownloadRulesTest,
 * and every test reads download state back from the edition database through state.
 */
package com.sollario.android.reader.framework.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.more.PS_MoreTab;
import com.sollario.android.reader.framework.activities.tabs.reader.PS_Reader;
import com.sollario.android.reader.framework.coverflow.CoverFlow;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.languages.PS_Language;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import pdftron.PDF.PDFViewCtrl;

/** The download jobs through the tab host and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	static PS_Application app() {
		return (PS_Application) Phone.app();
	}

	static PS_Language lang() {
		return app().getLanguage();
	}

	static PS_EditionDataSource db() {
		// The data source is looked up through the current download manager on every call, so it
		// follows a manager that has been replaced.
		return app().getDownloadManager().getEditionDataSource();
	}

	/** An edition of the publication that needs no subscription. */
	static PS_Edition free(int i) {
		// Takes the first publication whose usesPayments is NO, ignoring case, so its editions
		// download without a subscription; i indexes that publication's editions and must be in
		// range.
		for (PS_Publication p : app().getPublications())
			if (p.settings.usesPayments.equalsIgnoreCase("NO"))
				return p.editions.get(i);
		throw new AssertionError("no free publication");
	}

	static int state(PS_Edition e) {
		// Reads the stored download_state; the lookup fails on the field access once an edition
		// has no row, as after cancel or delete.
		return db().getEdition(e.editionguid).download_state;
	}

	/** Holds every AsyncTask started until release, so that downloads stay where they are. */
	static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<Runnable>();
		// The paused AsyncTask shadow passes every execute to held::add, so no task runs until
		// release.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	static void release(List<Runnable> held) {
		// The reset comes first so the real executor is back; tasks started by the released ones
		// then run normally instead of being held again.
		ShadowPausedAsyncTask.reset();
		// Held tasks run in the order they were started, which keeps the queue order.
		for (Runnable r : held)
			AsyncTask.SERIAL_EXECUTOR.execute(r);
	}

	/**
	 * Gives the download manager a context whose files folder opens only with the gate, so that the
	 * next download stays running, as a large edition does, until the gate opens or it is cancelled.
	 */
	static void largeEdition(Phone phone, final CountDownLatch gate) {
		// The wrapper sits on the tab host and changes only getFilesDir, so the download blocks at
		// the moment it first asks for its folder.
		app().getDownloadManager().setContext(new ContextWrapper(phone.tabHost()) {
			@Override
			public File getFilesDir() {
				try {
					// This blocks the download's background thread, not the test; an interrupt
					// becomes IllegalStateException so that the download ends instead of going on.
					gate.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException("download cancelled", e);
				}
				return super.getFilesDir();
			}
		});
	}

	/** The more tab's module at the given entry: 0 downloads, 1 settings. */
	static ViewGroup openMore(Phone phone, int entry) {
		phone.tabHost().getTabHost().setCurrentTabByTag("more_tab");
		phone.idle();
		PS_MoreTab more = phone.find(PS_MoreTab.class);
		((ListView) more.findViewById(R.id.more_list)).performItemClick(null, entry, 0);
		phone.idle();
		// The chosen module is shown as the flipper's child 1 once the list item is clicked.
		return (ViewGroup) ((ViewFlipper) more.findViewById(R.id.more_view_flipper)).getChildAt(1);
	}

	static ListView list(ViewGroup module) {
		return (ListView) module.findViewById(R.id.downloads_list);
	}

	static View row(ViewGroup module, int i) {
		ListView list = list(module);
		// The adapter builds a fresh row view on every call, so the row reflects the current data
		// even if the ListView has not laid out again.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(Phone phone, View v, int id) {
		// Idling after each click lets the handlers' posted work and any dialog appear before the
		// next assertion.
		v.findViewById(id).performClick();
		phone.idle();
	}

	@Test
	public void downloadsAnEditionFromTheArchiveAndReadsItOffline() throws Exception {
		Phone phone = Phone.boot();
		phone.tabHost().getTabHost().setCurrentTabByTag("archive_tab");
		phone.idle();
		PS_ArchiveTab archive = phone.find(PS_ArchiveTab.class);
		PS_Edition edition = free(0);

		// The cover under the archive's download button must be free(0), because that is the
		// edition whose state and file are checked next.
		archive.findViewById(R.id.cover_download_button).performClick();
		assertEquals(lang().editionaddedtodownloadqueue, Phone.lastToast());
		phone.idle();

		// State 4 is what a finished download leaves, and the saved file is then a PDF with
		// exactly edition.pages pages.
		assertEquals(4, state(edition));
		PDDocument pdf = PDDocument.load(new File(app().getFullEditionPath(edition.editionguid)));
		assertEquals(Integer.parseInt(edition.pages), pdf.getNumberOfPages());
		pdf.close();

		// Removing the active network makes reading depend on the saved file: the reader must open
		// the document and show no Network Unavailable text.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Clicking through the decor view finds the read button anywhere in the archive window.
		click(phone, archive.getWindow().getDecorView(), R.id.cover_read_button);
		PS_Reader reader = phone.find(PS_Reader.class);
		assertEquals("reader_tab", phone.tabHost().getTabHost().getCurrentTabTag());
		assertNotNull(find(reader.getWindow().getDecorView(), PDFViewCtrl.class).getDoc());
		assertFalse(Phone.screenText(phone.top()).contains("Network Unavailable"));
	}

	@Test
	public void whileADownloadRunsAnotherEditionOpensInTheReaderAndTheArchiveLoads() {
		Phone phone = Phone.boot();
		// The gate is opened only at the end, so the download stays in progress through the
		// archive and reader checks.
		CountDownLatch gate = new CountDownLatch(1);
		largeEdition(phone, gate);
		app().getDownloadManager().downloadEdition(free(0), phone.tabHost());
		assertTrue(app().getDownloadManager().downloadInProgress());

		// The cover flow and the reader load a moment (0.2 s, 1.5 s) after they show. The Phone moves the
		// clock only once the background is quiet, which the download never is here: the test moves it.
		phone.tabHost().openArchiveTab();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CoverFlow covers = (CoverFlow) phone.find(PS_ArchiveTab.class).findViewById(R.id.coverflow);
		assertTrue("the archive's thumbnails load while the download runs", phone.idleUntil(() -> {
			for (int i = 0; i < covers.getChildCount(); i++) {
				ImageView cover = (ImageView) covers.getChildAt(i);
				// A cover counts as loaded once its drawable's intrinsic height matches its layout
				// height; until the real thumbnail arrives the two differ.
				if (cover.getDrawable().getIntrinsicHeight() != cover.getLayoutParams().height)
					return false;
			}
			// At least two covers are required, so an empty or one-cover flow cannot pass too
			// early.
			return covers.getChildCount() > 1;
		}));
		app().launchEdition(phone.tabHost(), free(1));
		phone.idleUntil(() -> phone.find(PS_Reader.class) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue("the reader opens the edition while the download runs", phone.idleUntil(() -> {
			PS_Reader reader = phone.find(PS_Reader.class);
			PDFViewCtrl view = reader == null ? null : find(reader.getWindow().getDecorView(), PDFViewCtrl.class);
			return view != null && view.getDoc() != null;
		}));
		// While the gate holds it, the first download reads state 2; opening the gate lets it
		// finish at 4.
		assertEquals(2, state(free(0)));
		gate.countDown();
		phone.idle();
		assertEquals(4, state(free(0)));
	}

	static <T> T find(View v, Class<T> c) {
		// Depth-first search of the view tree: it returns the first view of the class, the
		// starting view included, or null.
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), c);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void downloadsScreenListsPausesCancelsResumesReadsAndDeletes() {
		Phone phone = Phone.boot();
		ViewGroup module = openMore(phone, 0);
		assertEquals(lang().youhavenosavededitions, text(module, R.id.ps_downloads_empty_text));

		PS_DownloadManager manager = app().getDownloadManager();
		PS_Edition a = free(0), b = free(1), c = free(2);
		// Holding the tasks stops a from finishing, so the list shows one row downloading and the
		// other two queued.
		List<Runnable> held = hold();
		for (PS_Edition e : new PS_Edition[] { a, b, c })
			manager.downloadEdition(e, phone.tabHost());
		phone.idle();
		assertEquals(3, list(module).getAdapter().getCount());
		assertEquals(a.name, text(row(module, 0), R.id.downloads_list_edition_name));
		assertEquals(a.pages + " " + lang().pages, text(row(module, 0), R.id.downloads_list_edition_pages));
		assertEquals(lang().downloading, text(row(module, 0), R.id.download_list_item_status));
		assertEquals(lang().queued, text(row(module, 1), R.id.download_list_item_status));

		// Pausing b changes its status and turns its pause button into a resume button.
		click(phone, row(module, 1), R.id.download_list_item_pause_button);
		assertEquals(lang().paused, text(row(module, 1), R.id.download_list_item_status));
		assertEquals(lang().resume, text(row(module, 1), R.id.download_list_item_pause_button));

		// Cancel asks first; the queue then moves past the paused edition.
		click(phone, row(module, 0), R.id.download_list_item_cancel_btn);
		// Confirming removes a's row from the database; the queue skips the paused b and starts c,
		// which reads state 2 until the held tasks run.
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(db().getEdition(a.editionguid));
		assertEquals(2, state(c));
		release(held);
		phone.idle();
		assertEquals(4, state(c));
		// Once c has finished, its row's switcher shows child 1.
		assertEquals(1, ((ViewFlipper) row(module, 1).findViewById(R.id.downloads_list_switcher)).getDisplayedChild());

		// Row 0 is now b; its resume button queues it again, and with nothing else running it
		// finishes within this click's idle.
		click(phone, row(module, 0), R.id.download_list_item_pause_button);
		assertEquals(4, state(b));

		// Row 1 is c, and reading it switches to the reader tab with c selected.
		click(phone, row(module, 1), R.id.download_list_item_read_btn);
		assertEquals("reader_tab", phone.tabHost().getTabHost().getCurrentTabTag());
		assertEquals(c.editionguid, app().getSelectedEdition().editionguid);

		phone.tabHost().getTabHost().setCurrentTabByTag("more_tab");
		phone.idle();
		// Each delete removes row 0 and moves the next row up, so two rounds clear both editions.
		for (int i = 0; i < 2; i++) {
			click(phone, row(module, 0), R.id.download_list_delete_button);
			phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		assertTrue(db().getEditions().isEmpty());
		// Deleting also removes the PDF from storage, not only the database row.
		assertFalse(new File(app().getFullEditionPath(c.editionguid)).exists());
		assertEquals(lang().youhavenosavededitions, text(module, R.id.ps_downloads_empty_text));
	}

	@Test
	public void savedPagesAreListedReadAndDeleted() {
		Phone phone = Phone.boot();
		PS_DownloadManager manager = app().getDownloadManager();
		PS_Edition e = free(0);
		// The page id is the edition guid plus _2 here; a second save with the same id is refused
		// with the already-in-downloads toast.
		manager.savePage(e.editionguid + "_2", e.editionguid, e.pubguid, 2, e.name);
		assertEquals(lang().pageaddedtodownloads, Phone.lastToast());
		manager.savePage(e.editionguid + "_2", e.editionguid, e.pubguid, 2, e.name);
		assertEquals(lang().pagealreadyindownloads, Phone.lastToast());

		ViewGroup module = openMore(phone, 0);
		// The rbPages button switches the downloads list from editions to saved pages.
		click(phone, module, R.id.rbPages);
		assertEquals(1, list(module).getAdapter().getCount());
		assertEquals(e.name, text(row(module, 0), R.id.downloads_list_edition_name));
		assertEquals("Page 2", text(row(module, 0), R.id.downloads_list_edition_pages));

		click(phone, row(module, 0), R.id.download_list_item_read_btn);
		assertEquals("reader_tab", phone.tabHost().getTabHost().getCurrentTabTag());
		assertEquals(e.editionguid, app().getSelectedEdition().editionguid);
		// Reading a saved page opens its edition at that page, here page 2.
		assertEquals(2, app().selectedPage);

		phone.tabHost().getTabHost().setCurrentTabByTag("more_tab");
		phone.idle();

		click(phone, row(module, 0), R.id.download_list_delete_button);
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(lang().pagedeleted, Phone.lastToast());
		assertTrue(db().getAllPages().isEmpty());
		assertEquals(lang().youhavenosavedpages, text(module, R.id.ps_downloads_empty_text));
	}

	@Test
	public void clearAllDataStopsTheRunningDownloadAndRemovesEverything() {
		Phone phone = Phone.boot();
		PS_DownloadManager manager = app().getDownloadManager();
		PS_Edition a = free(0), b = free(1), c = free(2);
		manager.downloadEdition(a, phone.tabHost());
		phone.idle();
		manager.savePage(a.editionguid + "_1", a.editionguid, a.pubguid, 1, a.name);

		ViewGroup settings = openMore(phone, 1);
		// The storage button opens the Clear all confirmation; b and c are queued before it is
		// confirmed, so Clear all must stop b mid-download and drop c from the queue.
		click(phone, settings, R.id.settings_storage_button);
		largeEdition(phone, new CountDownLatch(1)); // b downloads until Clear all stops it
		manager.downloadEdition(b, phone.tabHost());
		manager.downloadEdition(c, phone.tabHost());
		// Clear all must remove the edition rows, the saved pages and the pdf folder, and leave no
		// download running.
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Application data cleared", Phone.lastToast());
		assertFalse(manager.downloadInProgress());
		assertTrue(db().getEditions().isEmpty());
		assertTrue(db().getAllPages().isEmpty());
		assertFalse(new File(app().getFilesDir(), "pdf").exists());

		// The next start of the tab host has nothing to resume.
		phone = Phone.boot();
		// Whatever dialog boot showed last must already be closed; a resume prompt would still be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The app's end stops a running download without its callbacks reaching the gone manager.
		largeEdition(phone, new CountDownLatch(1));
		app().getDownloadManager().downloadEdition(a, phone.tabHost());
		// Edition a is blocked at the gate when the app ends; after idling the manager is null,
		// and the test passes only if the download's late callbacks do not fail against it.
		app().onTerminate();
		phone.idle();
		assertNull(app().getDownloadManager());
	}
}
