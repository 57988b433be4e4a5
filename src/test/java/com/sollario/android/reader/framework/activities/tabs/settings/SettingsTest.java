/*
 * Checks the settings tab of a single publication: its texts, the feedback mail, a settings page
 * opened as an activity, clearing stored data, the toast when no mail app exists, and tablets
 * showing pages as one dialog at a time. open() boots, drops the second publication, then starts a
 * fresh tab host so it is built from one publication and shows its settings tab; the click helper
 * idles after every tap so the tests read the settled screen.
 */
package com.sollario.android.reader.framework.activities.tabs.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_WebActivity;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.dialogs.PS_WebDialog;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.languages.PS_Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The settings tab of one publication: its texts, storage, feedback mail and the settings' pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final PS_Application app = (PS_Application) Phone.app();
	private Phone phone;
	private PS_SettingsTab settings;

	private void open() {
		Phone.boot();
		// The publication is removed before the new Phone starts the tab host, so the host is
		// built from the shortened list.
		app.getPublications().remove(1);
		phone = new Phone();
		phone.<PS_TabHostActivity>start(new Intent(app, PS_TabHostActivity.class)).openSettingsTab();
		phone.idle();
		settings = phone.find(PS_SettingsTab.class);
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		phone.idle();
	}

	private static String url(WebView view) {
		// Returns the last address the WebView was asked to load, as Robolectric's shadow records
		// it.
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void settingsShowTheirTextsSendFeedbackAndOpenThePages() {
		open();
		PS_Language l = app.getLanguage();
		assertTrue(Phone.screenText(settings).containsAll(Arrays.asList("Storage", l.feedback, l.contactthedeveloper,
				l.termsandconditions, l.readourtermsandconditions, l.privacypolicy, l.readourprivacypolicy, l.frequentlyaskedquestions)));
		// The FAQ description is drawn in the colour selected for it in the app settings.
		assertEquals("the selected colour", 0xffffffff, ((TextView) settings.findViewById(R.id.settings_faq_button_desc)).getCurrentTextColor());

		click(R.id.settings_feedback_button);
		// The feedback mail is the newest intent in phone.outside; its body carries App_Version
		// details.
		Intent mail = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@reader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Reader feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App_Version"));

		click(R.id.settings_terms_button);
		PS_WebActivity page = phone.find(PS_WebActivity.class);
		assertEquals("http://mobile.reader.example/pages/terms.html", url((WebView) page.findViewById(R.id.ps_webview)));
		// The page's exit control finishes the web activity, which idling then destroys.
		page.findViewById(R.id.webviewexit).performClick();
		phone.idle();
		assertTrue(page.isDestroyed());

		click(R.id.settings_storage_button);
		// Clearing storage asks for confirmation first; only the positive button clears the data
		// and shows the toast.
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Application data cleared", Phone.lastToast());
	}

	@Test
	public void noMailAppGivesAToast() {
		open();
		// With activity checking on, Robolectric throws when no activity matches an intent, so the
		// feedback tap must catch that and show a toast.
		shadowOf(app).checkActivities(true);
		click(R.id.settings_feedback_button);
		assertEquals("No email client found for this feature", Phone.lastToast());
	}

	@Test
	public void tabletShowsOnePageDialogAtATime() {
		open();
		// With isTab set, pages open as a PS_WebDialog inside the tab instead of as a separate
		// activity.
		app.isTab = true;
		click(R.id.settings_privacy_button);
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertTrue(privacy instanceof PS_WebDialog);
		assertEquals("http://mobile.reader.example/pages/privacy.html", url((WebView) privacy.findViewById(R.id.ps_webview)));
		// While the privacy dialog shows, tapping FAQ opens nothing new, so the newest dialog
		// stays the privacy one.
		click(R.id.settings_faq_button);
		assertSame("one at a time", privacy, ShadowDialog.getLatestDialog());

		privacy.findViewById(R.id.webviewexit).performClick();
		phone.idle();
		assertFalse(privacy.isShowing());
		// Once the first dialog is closed, FAQ can open its own dialog, and no web activity is
		// ever started on a tablet.
		click(R.id.settings_faq_button);
		Dialog faq = ShadowDialog.getLatestDialog();
		assertEquals("http://mobile.reader.example/pages/faq.html", url((WebView) faq.findViewById(R.id.ps_webview)));
		assertNull(phone.find(PS_WebActivity.class));
	}
}
