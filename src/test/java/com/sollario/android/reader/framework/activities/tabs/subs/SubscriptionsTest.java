/*
 * Covers the access check for free and paid editions and the subscription dialog: store prices,
 * cancelled, failed and paid purchases, active subscriptions, moving a subscription to a new
 * device by email recovery, publisher sign-in and the issue mail. boot() gives every test a new
 * random device id before booting, since the server remembers devices and purchases. Store answers
 * are set through MarketBillingService and PurchasingManager before a purchase is tapped, and most
 * steps idle the phone so network replies and dialogs arrive before assertions.
 */
package com.sollario.android.reader.framework.activities.tabs.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.MarketBillingService;
import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_ActiveSubDialog;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.host.Phone;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Payments and subscriptions through the app and the stub server. Each test is a new device (the
 * stub server keeps devices and purchases in memory); the stores answer unpaid unless a test says.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

	private static final String FREE = "7d1c2a10-0001-4000-8000-00000000f001";
	private static final String PAID = "7d1c2a10-0002-4000-8000-00000000f002";
	private static final String ACTIVATED = "Your subscription has been activated";

	private PS_Application app;
	private Phone phone;

	private void boot() {
		app = (PS_Application) Phone.app();
		// The device id is set before booting so that the registration done at boot already uses
		// the new device.
		app.DEVICE_ID = UUID.randomUUID().toString();
		phone = Phone.boot();
	}

	private PS_Edition edition(String pub) {
		return app.getPublication(pub).editions.get(0);
	}

	private void launch(String pub) {
		// Launching goes through the access check, which for a paid edition without a subscription
		// opens the subscription dialog instead of the reader.
		app.launchEdition(phone.tabHost(), edition(pub));
		phone.idle();
	}

	private String currentTab() {
		return phone.tabHost().getTabHost().getCurrentTabTag();
	}

	private PS_SubscriptionDialog openDialog() {
		app.showSubsDialog(phone.tabHost());
		phone.idle();
		return phone.find(PS_SubscriptionDialog.class);
	}

	private void tapFirstProduct(PS_SubscriptionDialog dialog) {
		ListView list = dialog.findViewById(R.id.ps_subscriptionlist);
		list.performItemClick(null, 0, 0);
		phone.idle();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void type(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.recovery_emailText)).setText(text);
	}

	/**
	 * Clicks every touchable TextView whose text equals the given words exactly, then idles; if
	 * two views share the text both are clicked.
	 */
	private void click(Activity activity, String text) {
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text))
				v.performClick();
		phone.idle();
	}

	private void buyFirstProduct(PS_SubscriptionDialog dialog, String recoveryEmail) {
		// Marks the next store purchase as paid, then confirms the purchase; the neutral button
		// skips the recovery email, while the positive one asks for an address and submits it.
		MarketBillingService.payNextPurchase();
		tapFirstProduct(dialog);
		assertEquals("Do you wish to continue?", shadowOf(latest()).getTitle().toString());
		if (recoveryEmail == null) {
			phone.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		} else {
			phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
			type(latest(), recoveryEmail);
			phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// Activation arrives after server round trips, so the test idles until the activation
		// toast appears; the dialog must be gone once the purchase is activated.
		phone.idleUntil(() -> ACTIVATED.equals(Phone.lastToast()));
		assertEquals(ACTIVATED, Phone.lastToast());
		assertNull(phone.find(PS_SubscriptionDialog.class));
	}

	@Test
	public void accessCheckOpensFreeEditionsAndAsksForASubscriptionForPaidOnes() {
		boot();
		launch(FREE);
		assertNull(phone.find(PS_SubscriptionDialog.class));
		assertEquals(PS_TabHostActivity.READER_TAB, currentTab());

		launch(PAID);
		PS_SubscriptionDialog dialog = phone.find(PS_SubscriptionDialog.class);
		assertNotNull("a denied paid edition opens the subscription dialog", dialog);
		dialog.close(null);
		phone.idle();

		// With no network, the paid launch shows a toast and leaves a wait dialog instead of the
		// subscription dialog; back must dismiss it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch(PAID);
		assertEquals("No network available", Phone.lastToast());
		assertNull(phone.find(PS_SubscriptionDialog.class));
		Dialog wait = ShadowDialog.getLatestDialog();
		wait.onBackPressed();
		assertFalse("back takes the wait dialog away", wait.isShowing());
	}

	@Test
	public void dialogListsSubscriptionsWithPricesAndTheUnpaidStoreCancels() {
		boot();
		PS_SubscriptionDialog dialog = openDialog();
		List<String> texts = Phone.screenText(dialog);
		assertTrue(texts.toString(), texts.contains("Weekly Review - 1 month") && texts.contains("\u00a32.99"));
		assertTrue(texts.contains("Weekly Review - 1 year") && texts.contains("\u00a329.99"));
		// Opened without an edition, the dialog lists only time subscriptions, as a single-issue
		// product needs an edition to buy.
		assertFalse("single issues need an edition", texts.contains("Weekly Review - this edition"));

		tapFirstProduct(dialog);
		// The store answers unpaid unless told otherwise, so tapping a product cancels the
		// purchase, and the paid edition still opens the dialog.
		assertEquals("Purchase cancelled", Phone.lastToast());
		dialog.close(null);
		phone.idle();
		launch(PAID);
		dialog = phone.find(PS_SubscriptionDialog.class);
		assertNotNull("a cancelled purchase grants nothing", dialog);

		click(dialog, "My subscriptions");
		PS_ActiveSubDialog subs = phone.find(PS_ActiveSubDialog.class);
		// With nothing bought, the active subscriptions view shows its empty view.
		assertEquals(View.VISIBLE, subs.findViewById(R.id.active_sub_empty_view).getVisibility());
	}

	@Test
	public void paidPurchaseIsActivatedAndOpensThePaidEdition() {
		boot();
		launch(PAID);
		buyFirstProduct(phone.find(PS_SubscriptionDialog.class), null);

		launch(PAID);
		assertNull(phone.find(PS_SubscriptionDialog.class));
		assertEquals(PS_TabHostActivity.READER_TAB, currentTab());

		click(openDialog(), "My subscriptions");
		List<String> texts = Phone.screenText(phone.find(PS_ActiveSubDialog.class));
		assertTrue(texts.toString(), texts.contains("Weekly Review"));
		// The active subscription lists the publication and an expiry in the form two-digit day,
		// month word, four-digit year.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Expires: \\d\\d-\\w+-\\d{4}")));
	}

	@Test
	public void kindleFireBuysFromAmazonWhichFailsUnlessPaid() {
		// The device model is set before booting so payment setup chooses the store used by that
		// model; its purchase fails until PurchasingManager is told to return success.
		ShadowBuild.setModel("Kindle Fire");
		boot();
		PS_SubscriptionDialog dialog = openDialog();
		tapFirstProduct(dialog);
		assertEquals("Purchase failed", Phone.lastToast());

		PurchasingManager.setNextPurchaseStatus(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
		tapFirstProduct(dialog);
		assertEquals("Do you wish to continue?", shadowOf(latest()).getTitle().toString());
	}

	@Test
	public void recoveryMovesTheSubscriptionToANewDevice() throws Exception {
		boot();
		String email = "buyer-" + UUID.randomUUID() + "@example.com";
		buyFirstProduct(openDialog(), email);

		// a new phone: another device, payments set up as at start
		app.getSharedPreferences("PS_subsDetails", 0).edit().clear().commit();
		app.DEVICE_ID = UUID.randomUUID().toString();
		app.initializePayments(phone.tabHost());
		phone.idle();
		launch(PAID);
		PS_SubscriptionDialog dialog = phone.find(PS_SubscriptionDialog.class);

		View recover = dialog.findViewById(R.id.ps_subscription_recoverEmailButton);
		recover.performClick();
		// An address that bought nothing is refused with a message instead of a validation dialog.
		type(latest(), "nobody-" + UUID.randomUUID() + "@example.com");
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your email address could not be validated", message(latest()));

		recover.performClick();
		type(latest(), email);
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNotNull("validation dialog", latest().findViewById(R.id.ps_recovery_resendTokenButton));
		type(latest(), "wrong");
		phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your Code could not be validated", message(latest()));

		// A code is still pending for this address, so the recover button goes straight to the
		// code dialog; pressing resend mails a second code.
		recover.performClick(); // still waiting for a code: straight to the validation dialog
		AlertDialog validation = latest();
		validation.findViewById(R.id.ps_recovery_resendTokenButton).performClick();
		phone.idle();
		assertEquals("the code is sent again", 2, mailed(email).size());
		// The last mailed code is typed and submitted through the dialog's own button; after
		// payments are set up again, the paid edition opens the reader.
		type(validation, token(email));
		validation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();

		app.initializePayments(phone.tabHost()); // the new phone starts again
		phone.idle();
		launch(PAID);
		assertEquals(PS_TabHostActivity.READER_TAB, currentTab());
	}

	/** The stub server's mailbox: the mails (recovery tokens) sent to an address, one a line. */
	private static List<String> mailed(String email) throws Exception {
		// The address is URL-encoded for the query; an empty reply gives an empty list, since
		// splitting an empty string would give one empty entry.
		try (InputStream in = new URL("http://localhost/mail?to=" + URLEncoder.encode(email, "UTF-8")).openStream()) {
			String mails = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return mails.isEmpty() ? List.of() : Arrays.asList(mails.split("\n"));
		}
	}

	private static String token(String email) throws Exception {
		List<String> mails = mailed(email);
		assertFalse("a code mailed to " + email, mails.isEmpty());
		String last = mails.get(mails.size() - 1);
		// Takes the text after the last '=' of the newest mail; for example a line ending in
		// "token=ABC " yields "ABC".
		return last.substring(last.lastIndexOf('=') + 1).trim();
	}

	@Test
	public void publisherSignInChecksDetailsAndLogsInAndOut() {
		boot();
		PS_SubscriptionDialog dialog = openDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ps_sollario_login).getVisibility());
		ViewFlipper flipper = dialog.findViewById(R.id.login_flipper);
		EditText email = dialog.findViewById(R.id.ps_sollario_login_email);
		EditText password = dialog.findViewById(R.id.ps_sollario_login_password);

		// Signing in with empty fields is refused at once with a message, before any request is
		// sent.
		dialog.login(null);
		assertEquals("Incomplete details entered", message(latest()));

		email.setText("reader@example.com");
		password.setText("wrong");
		dialog.login(null);
		phone.idle();
		assertEquals("Login Unsuccessful", shadowOf(latest()).getTitle().toString());
		// A wrong password shows a failure dialog and keeps the flipper on the login form, child
		// 0; success moves to child 1, which shows the signed-in address.
		assertEquals(0, flipper.getDisplayedChild());

		password.setText("secret1");
		dialog.login(null);
		phone.idle();
		assertEquals("Login Successful", Phone.lastToast());
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(Phone.screenText(dialog).contains("reader@example.com"));

		click(dialog, "Refresh");
		assertEquals("Refresh Successful", Phone.lastToast());
		// Logging out returns the flipper to the login form and clears the logged-in state in the
		// subscription manager.
		click(dialog, "Log out");
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(app.getSubscriptionManager().isLoggedIn());
	}

	@Test
	public void reportAnIssueMailsTheContactAddress() {
		boot();
		// The issue button sends a mail intent to the contact address with the same subject as
		// settings feedback.
		openDialog().findViewById(R.id.ps_subscription_issues_button).performClick();
		phone.idle();
		Intent mail = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@reader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Reader feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
