package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services (not to be had here). Play services is a device service:
 * it counts as available only when its package is installed and enabled on the device.
 */
public final class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
		if (info == null)
			return ConnectionResult.SERVICE_INVALID;
		if (!info.enabled)
			return ConnectionResult.SERVICE_DISABLED;
		// No version or signature check here, unlike Play services.
		return ConnectionResult.SUCCESS;
	}
}
