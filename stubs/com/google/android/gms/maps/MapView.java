package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps (not to be had here): the view that hosts a map. The map is a
 * renderer; this stand-in draws nothing, so its lifecycle calls only create and drop the map
 * model that getMap hands out.
 */
public class MapView extends FrameLayout {
	private GoogleMap mMap;

	public MapView(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (mMap == null)
			mMap = new GoogleMap();
	}

	public void onResume() {
		// nothing is rendered, so there is no drawing to restart
	}

	public void onPause() {
		// nothing is rendered, so there is no drawing to stop
	}

	public void onDestroy() {
		mMap = null;
	}

	/** The map after onCreate, null before it and after onDestroy. */
	public final GoogleMap getMap() {
		return mMap;
	}
}
