package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps (not to be had here): builds camera moves. Usable only after
 * MapsInitializer.initialize.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		MapsInitializer.checkInitialized("CameraUpdateFactory");
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		MapsInitializer.checkInitialized("CameraUpdateFactory");
		return new CameraUpdate(latLng, zoom);
	}
}
