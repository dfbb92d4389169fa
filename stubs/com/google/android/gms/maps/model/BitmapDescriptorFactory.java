package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps (not to be had here): makes marker images. Hues are in degrees on the
 * colour wheel.
 */
public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_GREEN = 120.0f;
	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		if (hue < 0.0f || hue >= 360.0f)
			throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
		return new BitmapDescriptor(null, hue);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null)
			throw new IllegalArgumentException("image must not be null");
		return new BitmapDescriptor(image, HUE_RED);
	}
}
