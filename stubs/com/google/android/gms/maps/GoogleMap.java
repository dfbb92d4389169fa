package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps (not to be had here). The real map is a renderer; this one keeps the
 * model (markers, camera, map type, UI settings), draws nothing, and calls the camera-change
 * listener when the camera moves and the marker-click listener when a marker is clicked.
 * Camera moves take effect at once instead of being animated.
 */
public final class GoogleMap {
	/**
	 * The real GoogleMap also has MAP_TYPE_NONE (0) and MAP_TYPE_TERRAIN (3).
	 */
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mMapType = MAP_TYPE_NORMAL;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
	private OnMarkerClickListener mMarkerClickListener;
	private OnMarkerDragListener mMarkerDragListener;
	private OnCameraChangeListener mCameraChangeListener;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void animateCamera(CameraUpdate update) {
		mCamera = update.applyTo(mCamera);
		// The listener runs before animateCamera returns; the real map calls it later, on the main
		// thread.
		if (mCameraChangeListener != null)
			mCameraChangeListener.onCameraChange(mCamera);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers currently on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	/**
	 * A user's tap on a marker (the stand-in draws nothing a user could tap). The click listener
	 * is asked first; unless it consumes the click, the map centres on the marker and shows its
	 * info window. A marker no longer on the map cannot be clicked.
	 */
	public void clickMarker(Marker marker) {
		if (!mMarkers.contains(marker))
			return;
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
			return;
		animateCamera(new CameraUpdate(marker.getPosition(), Float.NaN));
		marker.showInfoWindow();
	}
}
