package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Google Maps (not to be had here): binds the Maps client to Play services. The
 * camera and marker factories refuse to work until this has succeeded once.
 */
public final class MapsInitializer {
	private static volatile boolean sInitialized = false;

	private MapsInitializer() {
	}

	public static synchronized void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		int iStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (iStatus != ConnectionResult.SUCCESS)
			throw new GooglePlayServicesNotAvailableException(iStatus);
		sInitialized = true;
	}

	static void checkInitialized(String what) {
		if (!sInitialized)
			throw new IllegalStateException(what + " is not initialized: call MapsInitializer.initialize first");
	}
}
