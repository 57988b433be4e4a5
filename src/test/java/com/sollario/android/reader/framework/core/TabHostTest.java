/*
 * Checks the tab host that booting opens: its header image, background colour and banner, the tabs
 * it builds for the loaded publications and payment setting, and how the image manager fills an
 * ImageView. The helpers tabs and current read the label in each tab's R.id.title view, so the
 * assertions compare plain strings. Tests that change publications or payments start the tab host
 * again through Phone.start so that the new tab set is seen.
 */
package com.sollario.android.reader.framework.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tab host as the splash screen opens it, its tab sets, and the image manager it hands out. */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

	private final PS_Application app = (PS_Application) Phone.app();

	/** The tab labels in order. */
	private static String tabs(PS_TabHostActivity host) {
		// The labels are joined with single spaces, for example "Titles Archive Reader
		// Subscriptions More", so a whole tab set is checked in one assertion.
		List<String> tabs = new ArrayList<String>();
		TabWidget widget = host.getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++)
			tabs.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		return String.join(" ", tabs);
	}

	private static String current(PS_TabHostActivity host) {
		// Tag and label are joined as tag:label to show both which tab is selected and what it is
		// called; in this set settings_tab is labelled Subscriptions.
		return host.getTabHost().getCurrentTabTag() + ":" + ((TextView) host.getTabHost().getCurrentTabView().findViewById(R.id.title)).getText();
	}

	@Test
	public void tabHostShowsHeaderColourAndTheTabsOfSeveralPaidPublications() {
		Phone phone = Phone.boot();
		PS_TabHostActivity host = phone.tabHost();
		// The header bitmap is 640 wide, which tells the downloaded phone header apart from
		// anything else the view could show.
		Bitmap header = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.main_banner)).getDrawable()).getBitmap();
		assertEquals("the downloaded phone header", 640, header.getWidth());
		assertEquals(0xff1f3a5f, ((ColorDrawable) host.findViewById(R.id.root_container).getBackground()).getColor());
		assertEquals("no advert URL, no banner", View.GONE, host.findViewById(R.id.ps_main_banner).getVisibility());
		assertEquals("titles_tab", host.getTabHost().getCurrentTabTag());

		host.openArchiveTab();
		assertEquals("archive_tab", host.getTabHost().getCurrentTabTag());
		host.openSettingsTab();
		assertEquals("settings_tab:Subscriptions", current(host));
		// This set has no downloads tab, so asking for it leaves the current tab unchanged.
		host.openDownloadsTab();
		assertEquals("no downloads tab in this set", "settings_tab:Subscriptions", current(host));
		host.openReaderTab();
		// Idling lets the reader tab finish opening before its tag and the banner container are
		// checked.
		phone.idle();
		assertEquals("reader_tab", host.getTabHost().getCurrentTabTag());
		assertEquals("the reader has no header", View.GONE, host.findViewById(R.id.ps_main_banner_container).getVisibility());

		assertEquals("Titles Archive Reader Subscriptions More", tabs(host));
	}

	@Test
	public void tabSetsFollowPublicationsAndPayments() {
		Phone phone = Phone.boot();
		// Removing the second publication leaves one, which gives the set with Downloads and
		// Settings instead of Titles and More.
		app.getPublications().remove(1);
		PS_TabHostActivity host = phone.start(new Intent(app, PS_TabHostActivity.class));
		assertEquals("Archive Reader Downloads Subscriptions Settings", tabs(host));

		host.openDownloadsTab();
		// Selecting subs_tab does not stay there: the host goes back to the previous tab and
		// starts PS_SubscriptionDialog as a separate activity.
		host.getTabHost().setCurrentTabByTag("subs_tab");
		assertEquals("back on the last tab", "downloads_tab:Downloads", current(host));
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(PS_SubscriptionDialog.class.getName(), dialog.getComponent().getClassName());

		// With payments off the Subscriptions tab is dropped, and a fresh start is needed for the
		// host to rebuild its tabs.
		app.setUsesPayments(false);
		host = phone.start(new Intent(app, PS_TabHostActivity.class));
		assertEquals("Archive Reader Downloads Settings", tabs(host));
	}

	@Test
	public void imageViewShowsPlaceholderThenOnlyItsLastUrl() {
		Phone phone = Phone.boot();
		PS_ImageManager images = app.getImageManager();
		String small = "http://images.example/get_image.aspx?h=20&w=30&img=a";
		String large = "http://images.example/get_image.aspx?h=80&w=50&img=b";
		// Loading the large URL into a throwaway view first fills the cache, so the later load of
		// the same URL can be served at once.
		images.loadImage(new ImageView(app), large);
		phone.idle();

		ImageView view = new ImageView(app);
		// Until the small image arrives the view shows the placeholder, which is 150 high; the
		// URL's h parameter gives the height of each result, 20 or 80.
		images.loadImage(view, small);
		assertEquals("the downloaded placeholder", 150, view.getDrawable().getIntrinsicHeight());
		images.loadImage(view, large);
		assertEquals("from the cache at once", 80, view.getDrawable().getIntrinsicHeight());
		// Idling lets the small download finish, yet the view keeps height 80, because only the
		// last URL requested for a view may set its drawable.
		phone.idle();
		assertEquals("the late first image does not replace it", 80, view.getDrawable().getIntrinsicHeight());
	}
}
