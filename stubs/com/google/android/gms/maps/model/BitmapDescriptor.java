package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps (not to be had here): a marker image, either a bitmap or the default
 * marker tinted with a hue. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
	final Bitmap mBitmap;
	final float mHue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		mBitmap = bitmap;
		mHue = hue;
	}
}
