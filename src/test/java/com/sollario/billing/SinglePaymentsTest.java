package com.sollario.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.android.reader.framework.host.Phone;
import com.sollario.utils.ResponseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/** The billing SinglePayments client against the subscription server's SinglePayments API. */
@RunWith(RobolectricTestRunner.class)
public class SinglePaymentsTest {

	private final List<String> answers = new ArrayList<String>();

	/** A device and a buyer of their own, as the server keeps what earlier runs bought. */
	private final String device = UUID.randomUUID().toString(), buyer = device + "@example.com";

	private PS_SinglePayments payments() {
		Phone.app().getSharedPreferences("SharedPrefs", 0).edit().putString("deviceId", device).commit();
		return new PS_SinglePayments(Phone.app());
	}

	private String call(Consumer<ResponseTask.CompletionListener> request) {
		int before = answers.size();
		request.accept(res -> answers.add(res));
		new Phone().idleUntil(() -> answers.size() > before);
		return answers.get(before);
	}

	@Test
	public void buysListsAndMovesASubscription() {
		PS_SinglePayments payments = payments();
		assertTrue(call(l -> payments.registerDevice(l)).contains("DeviceID"));
		assertEquals("{\"Publications\":[]}", call(l -> payments.listSubscriptionsInfo(l)).replace(" ", ""));

		assertEquals("200", call(l -> payments.purchaseSubscription(l, "weeklyreview.month", buyer)));
		assertTrue(call(l -> payments.getSubscriptionsForApp(l)).contains("7d1c2a10-0002-4000-8000-00000000f002"));
		assertEquals("200", call(l -> payments.requestTransferToken(l, buyer)));
		assertEquals("404", call(l -> payments.requestTransferToken(l, "nobody@example.com")));
		assertEquals("404", call(l -> payments.transferSubscription(l, "000000")));
	}

	@Test
	public void redeemsOnlyABoughtCredit() {
		PS_SinglePayments payments = payments();
		call(l -> payments.registerDevice(l));
		String pub = "7d1c2a10-0002-4000-8000-00000000f002", eid = "e0c0ffee-0001-4000-8000-000000000005";
		assertEquals("403", call(l -> payments.redeemCredit(l, pub, eid)));
		call(l -> payments.purchaseSubscription(l, "weeklyreview.single", buyer));
		assertEquals("200", call(l -> payments.redeemCredit(l, pub, eid)));
	}
}
