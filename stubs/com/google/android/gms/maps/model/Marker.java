package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps (not to be had here): a marker on a map, made by GoogleMap.addMarker.
 * It stays on the map until removed; at most one marker of a map shows its info window.
 */
public final class Marker {
	private final List<Marker> mMapMarkers;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private boolean mInfoWindowShown;

	/** mapMarkers: the list of markers of the map this marker is added to. */
	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		mMapMarkers = mapMarkers;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void remove() {
		mInfoWindowShown = false;
		mMapMarkers.remove(this);
	}

	public void showInfoWindow() {
		if (!mMapMarkers.contains(this))
			return;
		for (Marker other : mMapMarkers)
			other.mInfoWindowShown = false;
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}
