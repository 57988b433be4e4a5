/*
 * Drives app start-up under Robolectric. Each test boots or launches through Phone, then checks
 * the dialogs that ShadowDialog recorded, the files and settings left in storage, and whether a
 * tab host opened. A network outage is made with JVM proxy system properties, and the @After hook
 * always clears them so that an outage in one test never leaks into the next. All three tests
 * share the one application object and its settings manager, so they read state across boots
 * rather than from fresh objects.
 */
package com.sollario.android.reader.framework.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Splashscreen;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Start: the splash screen from the launcher, through the stub server, to the tab host. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Phone.app() gives the application under test, and the cast requires it to be a
	 * PS_Application; every check on settings, publications and files goes through this instance.
	 */
	private final PS_Application app = (PS_Application) Phone.app();

	/** Every http(s) request fails as if the servers were down: it goes to a proxy port nobody serves. */
	private static void network(boolean up) {
		// Both schemes are set so that plain and TLS requests fail alike; clearing the properties
		// lets requests connect directly again.
		for (String scheme : new String[] { "http", "https" }) {
			if (up) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			} else {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", "9");
			}
		}
	}

	/**
	 * Runs after every test, failed ones included, so the properties set by network(false) never
	 * outlive the test that set them.
	 */
	@After
	public void networkUp() {
		network(true);
	}

	/**
	 * Reads the standard android message view, which ProgressDialog and AlertDialog both use; a
	 * dialog without that view would make this throw NullPointerException.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void firstRunLoadsSettingsImagesAndEditionListsThenOpensTheTabHost() {
		// No settings are cached before the first boot, which is what makes this the first-run
		// path.
		assertNull(app.getAppSettingsManager().getAppSettings());
		Phone phone = Phone.boot();
		assertNotNull(phone.tabHost());
		assertNull("the splash screen is gone", phone.find(PS_Splashscreen.class));

		// The first dialog shown is the Initializing progress dialog, and it must already be
		// dismissed by the time boot returns.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertEquals("Initializing", message(progress));
		assertFalse(progress.isShowing());

		for (String name : new String[] { "header_port.jpg", "header_land.jpg", "logo.jpg", "placeholder.png" })
			assertTrue(name, new File(app.getFilesDir(), "resources/" + name).length() > 0);

		// A fresh manager sees only what was written to storage, so this proves the settings were
		// saved and not just held in memory.
		PS_AppSettingsManager cached = new PS_AppSettingsManager(app);
		cached.initialize();
		PS_AppSettings settings = cached.getAppSettings();
		assertEquals("1f3a5f", settings.bgColour);
		assertTrue(settings.isDynamic);
		assertEquals("Daily Courier", settings.publications.get(0).name);

		assertEquals(2, app.getPublications().size());
		assertEquals("YES", app.getPublications().get(1).settings.usesPayments);
		assertFalse(app.getPublications().get(1).editions.isEmpty());
		assertNotNull("payments are set up", app.getSubscriptionManager());
	}

	@Test
	public void laterRunBootsFromCachedSettingsAndFetchesDynamicOnesAgain() {
		Phone phone = Phone.boot();
		PS_TabHostActivity first = phone.tabHost();

		// With the network down, the splash screen still styles itself from the cached settings:
		// bgColour 1f3a5f becomes the opaque colour 0xff1f3a5f.
		network(false);
		Activity splash = phone.launch();
		assertEquals("styled from the cached settings", 0xff1f3a5f,
				((ColorDrawable) splash.findViewById(R.id.splash_background).getBackground()).getColor());
		assertEquals("A problem occured. Check your network connection.", message(ShadowDialog.getLatestDialog()));
		assertSame("no launch before the settings came", first, phone.tabHost());

		// The network comes back before the positive button is pressed, so the retried request
		// succeeds; a new tab host then replaces the first one and the splash finishes.
		network(true);
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		phone.idleUntil(() -> phone.tabHost() != first);
		assertNotSame(first, phone.tabHost());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void failedFirstSettingsRequestOffersRetryAndCancel() {
		// A new Phone without boot has no cached settings, so the failed request leaves nothing to
		// fall back on.
		network(false);
		Phone phone = new Phone();
		Activity splash = phone.launch();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("A problem occured. Check your network connection.", message(error));
		assertNull(app.getAppSettingsManager().getAppSettings());
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse("no progress dialog is left over the error", shown instanceof ProgressDialog && shown.isShowing());

		// Retry must produce a new AlertDialog, which shows the request was sent and failed again
		// rather than the old dialog staying up.
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame("Retry asked the server again and failed again", error, again);
		assertTrue(again.isShowing());

		// The negative button cancels: the splash finishes and no tab host is ever opened.
		phone.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertNull(phone.tabHost());
	}
}
