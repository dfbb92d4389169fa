/*
 * Runs PaymentUtility inside the app's started JaltatraActivity and follows one payment from the
 * PayPal service start, through the payment screen, and back as an activity result. The pay helper
 * asserts each intent along the way. The tests then read what PaymentUtility recorded: a cancel
 * leaves empty info and the error "canceled", and an approval primed with approveNextPayment
 * leaves info that names the payment id, amount and currency.
 */
package com.jaltatra.mobile.amp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentUtilityTest {
	private JaltatraActivity activity;
	private PaymentUtility payment;

	@Before
	public void setUp() throws Exception {
		activity = AppStarter.start().get();
		payment = new PaymentUtility(activity);
	}

	/** Init and submit through PaymentUtility, run the PayPal screen, hand its result back. */
	private void pay() {
		payment.onPaymentInit("client-42", "Shop", "https://shop/policy", "https://shop/terms");
		// onPaymentInit is expected to start exactly this service, with a configuration that
		// carries the client id passed in.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
		PayPalConfiguration config = service.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
		assertEquals("client-42", config.getClientId());
		// The service is created and started with the captured intent so that its configuration is
		// in place before the submit.
		Robolectric.buildService(PayPalService.class, service).create().startCommand(0, 1);

		payment.onPaymentSubmit(2.5, "USD", "Ticket");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// onPaymentSubmit is expected to start the payment screen for a result with request code
		// 5.
		assertEquals(5, started.requestCode);
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, started.intent).create().get();
		// The screen is expected to finish during create, so its result code and intent are
		// already set when they are handed back.
		assertTrue(screen.isFinishing());
		// Delivers the screen's result to the activity as the answer to the started intent. The
		// getters in the tests read what PaymentUtility kept from that result.
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void unpaidPaymentReportsCancel() {
		pay();
		assertEquals("", payment.getPaymentInfo());
		assertEquals("canceled", payment.getPaymentErrorInfo());
	}

	@Test
	public void approvedPaymentReportsConfirmation() {
		// Primes the next payment screen to approve with id PAY-7. Without this, the screen ends
		// as a cancel, as in unpaidPaymentReportsCancel.
		PaymentActivity.approveNextPayment("PAY-7");
		pay();
		String info = payment.getPaymentInfo();
		assertTrue(info, info.contains("PAY-7") && info.contains("2.5") && info.contains("USD"));
		assertEquals("", payment.getPaymentErrorInfo());
	}
}
