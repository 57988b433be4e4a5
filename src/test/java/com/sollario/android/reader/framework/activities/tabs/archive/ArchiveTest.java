/*
 * Drives the archive tab of a booted test phone and checks what a user sees and where each button
 * leads. Every test goes through openArchive, which remembers the phone, switches the tab host to
 * the archive tab, lets the main looper settle and keeps the tab for the small view and tab
 * helpers. The application object is shared with the code under test, so a test can read the
 * selected publication or change app settings before the tab is built and then assert on the same
 * objects the tab used.
 */
package com.sollario.android.reader.framework.activities.tabs.archive;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.coverflow.CoverFlow;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The archive tab: covers, header, Read, Download, list picker and Refresh, and the button rules. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

	private final PS_Application app = (PS_Application) Phone.app();
	private Phone phone;
	private PS_ArchiveTab archive;

	/**
	 * Stores the phone in the field before anything else, because view() and tab() read the phone
	 * and archive fields; calling either before this method has run would fail on a null field.
	 */
	private CoverFlow openArchive(Phone phone) {
		this.phone = phone;
		phone.tabHost().openArchiveTab();
		// Idling runs the queued main-thread work that builds the tab's views, so find() and
		// findViewById below see a finished layout.
		phone.idle();
		archive = phone.find(PS_ArchiveTab.class);
		return (CoverFlow) archive.findViewById(R.id.coverflow);
	}

	private TextView view(int id) {
		return (TextView) archive.findViewById(id);
	}

	/**
	 * Reads the tag of the tab the host currently shows; the tests compare it with the literal
	 * tags the host uses, such as the reader, archive and downloads tabs.
	 */
	private String tab() {
		return phone.tabHost().getTabHost().getCurrentTabTag();
	}

	@Test
	public void coversFollowTheSelectionAndReadOpensTheSelectedEdition() {
		CoverFlow flow = openArchive(Phone.boot());
		ArrayList<PS_Edition> editions = app.getSelectedPublication().editions;
		// The cover flow holds one cover per edition of the selected publication, so its count
		// must equal the edition list's size.
		PS_ArchiveCoverAdapter adapter = (PS_ArchiveCoverAdapter) flow.getAdapter();
		assertEquals(editions.size(), flow.getCount());
		// Each thumbnail address carries the edition's guid as its last query parameter; index 1
		// is checked so that a fixed first address cannot pass by chance.
		assertTrue(adapter.getThumbUrl(1).endsWith("&eid=" + editions.get(1).editionguid));
		ImageView cover = (ImageView) flow.getSelectedView();
		// The drawable's own height matching the view's requested height shows that the thumbnail
		// was fetched at the size the cover asked for.
		assertEquals("the served thumbnail of the asked height", cover.getLayoutParams().height, cover.getDrawable().getIntrinsicHeight());
		assertEquals(editions.get(0).name, view(R.id.cover_flow_header).getText());

		// Moving the selection and idling lets the selection listener rewrite the header, which
		// first showed edition 0.
		flow.setSelection(1);
		phone.idle();
		assertEquals(editions.get(1).name, view(R.id.cover_flow_header).getText());
		// Read opens whatever the cover flow has selected, not the first edition, so the selected
		// edition must be the very object at index 1.
		view(R.id.cover_read_button).performClick();
		phone.idle();
		assertEquals("reader_tab", tab());
		assertSame(editions.get(1), app.getSelectedEdition());
	}

	@Test
	public void listViewPicksAnEditionAndClosingPicksNone() {
		openArchive(Phone.boot());
		ArrayList<PS_Edition> editions = app.getSelectedPublication().editions;
		view(R.id.cover_list_button).performClick();
		phone.idle();
		PS_Picker picker = phone.find(PS_Picker.class);
		assertEquals(app.getLanguage().editions, ((TextView) picker.findViewById(R.id.ps_picker_title)).getText());
		ListView list = (ListView) picker.findViewById(R.id.picker_list);
		assertEquals(editions.get(2).name, list.getItemAtPosition(2));
		// Backing out of the picker without choosing must leave the archive tab showing and must
		// not launch any edition.
		picker.onBackPressed();
		phone.idle();
		assertEquals("nothing chosen, nothing opened", "archive_tab", tab());

		view(R.id.cover_list_button).performClick();
		phone.idle();
		// The picker is opened again, so it has to be looked up again, because the list from the
		// first picker belongs to an activity that is gone.
		list = (ListView) phone.find(PS_Picker.class).findViewById(R.id.picker_list);
		// Tapping row 2 with no view is enough here; the picker maps the position to the edition
		// at the same index.
		list.performItemClick(null, 2, 2);
		phone.idle();
		assertEquals("reader_tab", tab());
		assertSame(editions.get(2), app.getSelectedEdition());
	}

	@Test
	public void refreshFetchesTheEditionListAgain() {
		CoverFlow flow = openArchive(Phone.boot());
		ArrayList<PS_Edition> editions = app.getSelectedPublication().editions;
		// Removing an entry changes only the list object held now, so after Refresh the
		// publication must point to a different list object and the covers must follow the fetched
		// list.
		editions.remove(2);
		view(R.id.archive_refresh_button).performClick();
		phone.idle();
		assertNotSame(editions, app.getSelectedPublication().editions);
		assertEquals(3, flow.getCount());
	}

	@Test
	public void downloadQueuesTheSelectedEditionAndOpensTheDownloadsTab() {
		Phone.boot();
		// The publication is removed before a new Phone starts the tab host, so the activity is
		// built from the shortened publication list, which the download path below depends on.
		app.getPublications().remove(1);
		phone = new Phone();
		phone.start(new Intent(app, PS_TabHostActivity.class));
		CoverFlow flow = openArchive(phone);
		flow.setSelection(2);
		phone.idle();
		PS_Edition edition = app.getSelectedPublication().editions.get(2);
		view(R.id.cover_download_button).performClick();
		// The toast is read before idling, since clicking Download shows it and queues the edition
		// in the download database at once.
		assertEquals(app.getLanguage().editionaddedtodownloadqueue, Phone.lastToast());
		assertNotNull(app.getDownloadManager().getEditionDataSource().getEdition(edition.editionguid));
		assertEquals("downloads_tab", tab());
		// The final idle runs the tab switch's queued work to the end, so no pending task is left
		// when the test finishes.
		phone.idle();
	}

	private int colour(int id) {
		// Reads the button's solid fill from its GradientDrawable background; getDefaultColor is
		// used because the fill is stored as a colour state list.
		return ((GradientDrawable) view(id).getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void buttonsShowAndTakeTheirColoursAsTheSettingsSay() {
		Phone phone = Phone.boot();
		PS_AppSettings settings = app.getAppSettingsManager().getAppSettings();
		// Settings are changed before openArchive so the tab reads them when it builds its
		// buttons; "no" hides Download, while a null title setting falls back to showing the
		// header.
		settings.showDownloadButton = "no";
		settings.showSelectedTitle = null;
		openArchive(phone);
		assertEquals(View.GONE, view(R.id.cover_download_button).getVisibility());
		assertEquals("no setting, header shown", View.VISIBLE, view(R.id.cover_flow_header).getVisibility());
		// Each button's fill and the Refresh text colour come from the app settings, and the Read
		// label is shown in capitals.
		assertEquals(0xff2e7d32, colour(R.id.cover_read_button));
		assertEquals(0xff6d4c41, colour(R.id.cover_list_button));
		assertEquals(0xfff9a825, colour(R.id.archive_refresh_button));
		assertEquals(0xff000000, view(R.id.archive_refresh_button).getCurrentTextColor());
		assertEquals("READ", view(R.id.cover_read_button).getText());
	}
}
