package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the PayPal SDK (not to be had here; a billing service): the screen that asks the
 * buyer to pay. No payment can be taken here, so it answers unpaid: it finishes with
 * RESULT_CANCELED, or RESULT_EXTRAS_INVALID when PayPalService is not running with a client id
 * or the payment is not processable. Only a test's own call to approveNextPayment makes the next
 * valid payment answer RESULT_OK, with a confirmation under EXTRA_RESULT_CONFIRMATION.
 */
public class PaymentActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	private static String sApprovedPaymentId;

	/** For tests: the next valid payment is answered paid under this payment id; used once. */
	public static synchronized void approveNextPayment(String paymentId) {
		sApprovedPaymentId = paymentId;
	}

	private static synchronized String takeApproval() {
		String id = sApprovedPaymentId;
		sApprovedPaymentId = null;
		return id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalConfiguration config = PayPalService.getConfiguration();
		PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
		if (config == null || config.getClientId() == null || config.getClientId().length() == 0
				|| payment == null || !payment.isProcessable()) {
			setResult(RESULT_EXTRAS_INVALID);
		} else {
			String paymentId = takeApproval();
			if (paymentId == null) {
				setResult(RESULT_CANCELED);
			} else {
				Intent data = new Intent();
				data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(config.getEnvironment(), paymentId, payment));
				setResult(RESULT_OK, data);
			}
		}
		// This stub finishes at once without showing anything, whereas the SDK's activity shows
		// the buyer a PayPal screen to pay.
		finish();
	}
}
