package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the PayPal SDK (not to be had here; a billing service): the background service
 * started with the merchant's PayPalConfiguration. PaymentActivity takes the configuration from
 * the running service; while none is running, payments are refused.
 */
public class PayPalService extends Service {
	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	private static PayPalConfiguration sConfiguration;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PayPalConfiguration config = intent == null ? null
				: (PayPalConfiguration) intent.getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
		if (config != null)
			setConfiguration(config);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		setConfiguration(null);
		super.onDestroy();
	}

	private static synchronized void setConfiguration(PayPalConfiguration config) {
		sConfiguration = config;
	}

	static synchronized PayPalConfiguration getConfiguration() {
		return sConfiguration;
	}
}
