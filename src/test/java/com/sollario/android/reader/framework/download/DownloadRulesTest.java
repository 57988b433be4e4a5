/*
 * Checks the rules the download manager keeps, using the helpers of DownloadJobsTest: one download
 * at a time in queue order, the state values, an edition that fails, resuming a partial file, and
 * a download left over from an earlier run. A listener records every downloadStarted, so the order
 * in which the queue actually ran can be compared with the order in which editions were asked for.
 */
package com.sollario.android.reader.framework.download;

import static com.sollario.android.reader.framework.download.DownloadJobsTest.app;
import static com.sollario.android.reader.framework.download.DownloadJobsTest.db;
import static com.sollario.android.reader.framework.download.DownloadJobsTest.free;
import static com.sollario.android.reader.framework.download.DownloadJobsTest.hold;
import static com.sollario.android.reader.framework.download.DownloadJobsTest.lang;
import static com.sollario.android.reader.framework.download.DownloadJobsTest.release;
import static com.sollario.android.reader.framework.download.DownloadJobsTest.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the download jobs rest on: the queue, the states, failures and resuming a partial file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	@Test
	public void oneDownloadAtATimeInQueueOrderSkippingPausedAndFailedOnes() {
		Phone phone = Phone.boot();
		PS_DownloadManager manager = app().getDownloadManager();
		final List<String> started = new ArrayList<String>();
		// Only downloadStarted is recorded; the other callbacks stay empty.
		manager.addEditionListener(new PS_DownloadManager.EditionsListener() {
			public void downloadStarted(String guid) {
				started.add(guid);
			}

			public void editionFinished(String guid) {
			}

			public void editionDeleted(String guid) {
			}
		});
		// This guid has no file on the stub server, so the edition fails when its turn comes.
		PS_Edition missing = new PS_Edition();
		missing.editionguid = "e0c0ffee-0001-4000-8000-000000000099";
		missing.pubguid = free(0).pubguid;
		missing.pages = "2";
		missing.name = "Not on the server";
		PS_Edition a = free(0), b = free(1), c = free(2);

		List<Runnable> held = hold();
		for (PS_Edition e : new PS_Edition[] { missing, a, b, c })
			manager.downloadEdition(e, phone.tabHost());
		// Rows keep the order they were added in; while tasks are held the first edition reads
		// state 2 and the others 0.
		assertEquals(Arrays.asList(missing.editionguid, a.editionguid, b.editionguid, c.editionguid), new ArrayList<String>(db().getEditions().keySet()));
		assertEquals(Arrays.asList(2, 0, 0, 0), Arrays.asList(state(missing), state(a), state(b), state(c)));
		// Asking again for an edition already in the queue is refused with a toast.
		manager.downloadEdition(missing, phone.tabHost());
		assertEquals(lang().editionalreadyindownloads, Phone.lastToast());

		manager.pauseEdition(b.editionguid);
		manager.pauseEdition(c.editionguid);
		// Pausing a queued edition sets its state to 1.
		assertEquals(1, state(c));
		// A paused edition asked for again goes back in the queue, in its place.
		manager.downloadEdition(b, phone.tabHost());
		// b goes back in the queue with the will-be-resumed toast, while c stays paused.
		assertEquals(lang().downloadwillberesumed, Phone.lastToast());
		release(held);
		phone.idle();

		// The edition the server doesn't have fails and is paused; the queue goes on.
		assertEquals(Arrays.asList(missing.editionguid, a.editionguid, b.editionguid), started);
		// missing ends paused at 1, a and b finish at 4, and c never starts because it is still
		// paused, so started lists only the three that ran.
		assertEquals(Arrays.asList(1, 4, 4, 1), Arrays.asList(state(missing), state(a), state(b), state(c)));
		// A finished edition is also reported as already in downloads.
		manager.downloadEdition(a, phone.tabHost());
		assertEquals(lang().editionalreadyindownloads, Phone.lastToast());
	}

	@Test
	public void anInterruptedDownloadResumesItsPartialFileUnlessTheEditionChanged() throws Exception {
		Phone phone = Phone.boot();
		PS_DownloadManager manager = app().getDownloadManager();
		PS_Edition e = free(0);
		manager.downloadEdition(e, phone.tabHost());
		phone.idle();
		File file = new File(app().getFullEditionPath(e.editionguid));
		// The complete bytes and the Last-Modified value of the first full download are the
		// reference for both resumes.
		byte[] full = Files.readAllBytes(file.toPath());
		String lastModified = db().getEdition(e.editionguid).lastModified;
		assertNotNull(lastModified);

		// Same Last-Modified: only the rest is fetched (Range), the bytes held are kept.
		interrupt(e, file, full);
		manager.resumeDownload(e.editionguid);
		phone.idle();
		assertEquals(4, state(e));
		// The kept half had its first byte changed to 'X', so a result that still has 'X' while
		// the rest matches the server proves the first half was not fetched again.
		byte[] expected = full.clone();
		expected[0] = 'X';
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

		// The held part is older than the server's edition (If-Range fails): the whole file again.
		db().setLastModifiedDate(e.editionguid, "Sat, 01 Jan 2000 00:00:00 GMT");
		// With an old date the resume must replace the whole file, so the 'X' is gone and the
		// stored Last-Modified goes back to the server's value.
		interrupt(e, file, full);
		manager.resumeDownload(e.editionguid);
		phone.idle();
		assertArrayEquals(full, Files.readAllBytes(file.toPath()));
		assertEquals(lastModified, db().getEdition(e.editionguid).lastModified);
	}

	/** Leaves what an interrupted download leaves: the edition paused with the first part of its file. */
	private static void interrupt(PS_Edition e, File file, byte[] full) throws Exception {
		// Half the file, rounded down, with its first byte marked so a later check can tell kept
		// bytes from fetched ones.
		byte[] part = Arrays.copyOf(full, full.length / 2);
		part[0] = 'X';
		Files.write(file.toPath(), part);
		// Pausing gives the edition the state that resumeDownload starts from.
		app().getDownloadManager().pauseEdition(e.editionguid);
	}

	@Test
	public void aDownloadLeftByTheLastRunResumesWhenTheUserSaysYes() {
		PS_Edition a = new PS_Edition();
		a.editionguid = "e0c0ffee-0001-4000-8000-000000000003";
		a.pubguid = "7d1c2a10-0001-4000-8000-00000000f001";
		// The row is created and marked started directly in the database before any boot, as if an
		// earlier run had stopped mid-download.
		db().createEdition(a.editionguid, a.pubguid, 4, "3 June 2024");
		db().startDownload(a.editionguid);
		// A new manager on the prepared database finds the started edition; boot then shows a
		// prompt, and its positive button resumes the download until state 4 and a non-empty file.
		app().setDownloadManager(new PS_DownloadManager(app(), null));
		Phone phone = Phone.boot();
		phone.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		phone.idleUntil(() -> state(a) == 4);
		assertEquals(4, state(a));
		assertEquals(true, new File(app().getFullEditionPath(a.editionguid)).length() > 0);
	}
}
