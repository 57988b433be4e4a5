/*
 * Robolectric tests that boot the app with several paid publications and drive its tabs through
 * the Phone helper. Choosing a title switches the archive to that publication, and an empty title
 * still opens the archive. The subscriptions button opens the dialog with a forced refresh, and
 * the more tab swaps modules in a view flipper. Fields are set up per test instance, so each test
 * boots a fresh app with a new device id.
 */
package com.sollario.android.reader.framework.activities.tabs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.downloads.module.PS_DownloadsModule;
import com.sollario.android.reader.framework.activities.tabs.more.PS_MoreTab;
import com.sollario.android.reader.framework.activities.tabs.settings.module.PS_SettingsModule;
import com.sollario.android.reader.framework.activities.tabs.subs.PS_SubsTab;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.coverflow.CoverFlow;
import com.sollario.android.reader.framework.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** The tabs of several publications with payments: titles, subscriptions (settings tag) and more. */
@RunWith(RobolectricTestRunner.class)
public class TitlesMoreSubsTest {

	/**
	 * Field order matters: app must exist before boot sets its DEVICE_ID, and host is read from
	 * the phone that boot returns.
	 */
	private final PS_Application app = (PS_Application) Phone.app();
	private final Phone phone = boot();
	private final PS_TabHostActivity host = phone.tabHost();

	/** A new device each time: the stub server keeps what other tests bought. */
	private Phone boot() {
		app.DEVICE_ID = UUID.randomUUID().toString();
		return Phone.boot();
	}

	/**
	 * Reads a TextView's text by id. It throws ClassCastException if the view is not a TextView,
	 * and NullPointerException if the activity has no view with that id.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void titlesChooseThePublicationTheArchiveShows() {
		PS_TitlesTab titles = phone.find(PS_TitlesTab.class);
		CoverFlow flow = (CoverFlow) titles.findViewById(R.id.coverflow);
		assertEquals(2, flow.getCount());
		assertEquals("Daily Courier", text(titles, R.id.cover_flow_header));
		// idle runs pending work, so the header shows the new selection before it is read.
		flow.setSelection(1);
		phone.idle();
		assertEquals("Weekly Review", text(titles, R.id.cover_flow_header));
		// Clicking the selected cover at position 1 switches the host to the archive tab, which
		// then shows the second publication's first edition.
		flow.performItemClick(flow.getSelectedView(), 1, 1);
		phone.idle();
		assertEquals("archive_tab", host.getTabHost().getCurrentTabTag());
		PS_ArchiveTab archive = phone.find(PS_ArchiveTab.class);
		assertEquals(app.getPublications().get(1).editions.get(0).name, text(archive, R.id.cover_flow_header));

		archive.findViewById(R.id.cover_read_button).performClick();
		phone.idle();
		// Reading a paid edition opens the subscription dialog instead of the reader, and the host
		// stays on the archive tab.
		assertNotNull("a paid edition asks for a subscription", phone.find(PS_SubscriptionDialog.class));
		assertEquals("archive_tab", host.getTabHost().getCurrentTabTag());

		host.getTabHost().setCurrentTabByTag("titles_tab");
		// Choosing the first title again makes the archive instance from before show the first
		// publication's first edition.
		flow.performItemClick(flow.getChildAt(0), 0, 0);
		phone.idle();
		assertEquals("the archive reloads on its next resume", app.getPublications().get(0).editions.get(0).name,
				text(archive, R.id.cover_flow_header));
	}

	@Test
	public void aTitleWithNoEditionsShowsThePublicationImageAndOpensTheArchive() {
		// The second publication's editions are emptied before a new host starts, so its title
		// cover must come from the publication image.
		app.getPublications().get(1).editions.clear();
		PS_TabHostActivity host = phone.start(new Intent(app, PS_TabHostActivity.class));
		PS_TitlesTab titles = phone.find(PS_TitlesTab.class);
		CoverFlow flow = (CoverFlow) titles.findViewById(R.id.coverflow);
		flow.setSelection(1);
		phone.idle();
		assertEquals("Weekly Review", text(titles, R.id.cover_flow_header));
		ImageView cover = (ImageView) flow.getSelectedView();
		// The drawable's intrinsic height equals the view's layout height, which the test takes as
		// showing the served image.
		assertEquals("the served image", cover.getLayoutParams().height, cover.getDrawable().getIntrinsicHeight());
		flow.performItemClick(cover, 1, 1);
		phone.idle();
		assertEquals("archive_tab", host.getTabHost().getCurrentTabTag());
		// With no editions, the archive's cover flow holds zero items.
		assertEquals(0, ((CoverFlow) phone.find(PS_ArchiveTab.class).findViewById(R.id.coverflow)).getCount());
	}

	@Test
	public void subscriptionsTabButtonOpensTheSubscriptionDialog() {
		// In this configuration openSettingsTab lands on PS_SubsTab, so the settings tag carries
		// the subscriptions tab.
		host.openSettingsTab();
		phone.idle();
		PS_SubsTab subs = phone.find(PS_SubsTab.class);
		assertEquals("Subscriptions", text(subs, R.id.ps_custom_subs_button));
		subs.findViewById(R.id.ps_custom_subs_button).performClick();
		phone.idle();
		// A missing forcerefresh extra would read as false, so this asserts that the dialog was
		// opened with it set to true.
		assertTrue(phone.find(PS_SubscriptionDialog.class).getIntent().getBooleanExtra("forcerefresh", false));
	}

	@Test
	public void moreShowsTheChosenModuleAndBackReturnsToTheList() {
		host.getTabHost().setCurrentTabByTag("more_tab");
		phone.idle();
		PS_MoreTab more = phone.find(PS_MoreTab.class);
		ListView list = (ListView) more.findViewById(R.id.more_list);
		ViewFlipper flipper = (ViewFlipper) more.findViewById(R.id.more_view_flipper);
		assertEquals("Downloads", list.getItemAtPosition(0));
		assertEquals("Settings", list.getItemAtPosition(1));

		// Position 1 is Settings, as asserted above, so the settings module becomes the flipper's
		// current view.
		list.performItemClick(null, 1, 1);
		phone.idle();
		assertTrue(flipper.getCurrentView() instanceof PS_SettingsModule);
		assertTrue(Phone.screenText(more).contains(app.getLanguage().termsandconditions));
		// Back from a module returns to the list and removes the module, leaving the list as the
		// only child.
		more.onBackPressed();
		assertSame(list, flipper.getCurrentView());
		assertEquals("the module is gone", 1, flipper.getChildCount());

		list.performItemClick(null, 0, 0);
		phone.idle();
		assertTrue(flipper.getCurrentView() instanceof PS_DownloadsModule);
		assertTrue(Phone.screenText(more).contains(app.getLanguage().youhavenosavededitions));
		// The first back leaves the downloads module; the second, pressed on the list, finishes
		// the host activity.
		more.onBackPressed();
		more.onBackPressed();
		assertTrue("back on the list leaves the app", host.isFinishing());
	}
}
