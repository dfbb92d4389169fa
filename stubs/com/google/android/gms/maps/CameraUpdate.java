package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps (not to be had here): a camera move, made by CameraUpdateFactory.
 * A NaN zoom keeps the camera's current zoom.
 */
public final class CameraUpdate {
	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
	}
}
