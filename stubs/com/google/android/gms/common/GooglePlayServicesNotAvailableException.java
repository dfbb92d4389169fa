package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not to be had here): thrown when a Maps entry point is used
 * while the Play services package is not usable on the device.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available, status " + errorCode);
		this.errorCode = errorCode;
	}
}
