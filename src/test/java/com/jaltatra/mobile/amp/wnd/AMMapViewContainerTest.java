/*
 * Tests AMMapViewContainer on Robolectric: starting the map with and without Play services,
 * applying type, zoom, gesture and camera settings, marker handling, and the messages it posts to
 * the app thread. Each test puts the map inside a ContainerView and tags it with a per-instance
 * thread id. Posted messages are read back from the engine shadow's queue for that id and carry
 * the container's hashCode as the window handle. startMap must run before any map call that needs
 * the GoogleMap, and addMarkers assumes the map is empty.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AMMapViewContainerTest {
	/**
	 * A fresh id per test instance, so messages queued by one test under its id are not read by
	 * another.
	 */
	private final long threadId = System.nanoTime();
	private JaltatraActivity activity;
	private ContainerView window;
	private AMMapViewContainer map;

	@Before
	public void setUp() throws Exception {
		activity = AppStarter.start().get();
		window = new ContainerView(activity);
		map = new AMMapViewContainer(activity);
		// The map finds its app thread through this tag; without it the posted messages would not
		// reach threadId.
		map.setTag(ContainerView.Tag_ThreadID, threadId);
		window.addView(map);
	}

	/** Installs Play services on the device and starts the map; returns the map model. */
	private GoogleMap startMap() throws Exception {
		// Registers a package with the Play services name so InitMapView sees the services as
		// present; without it InitMapView returns false, as the first test shows.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		shadowOf(activity.getPackageManager()).installPackage(gms);
		assertTrue(map.InitMapView(activity));
		// InitMapView puts the MapView at child index 0, and its GoogleMap is the model the
		// assertions read.
		return ((MapView) map.getChildAt(0)).getMap();
	}

	private Marker addMarkers(GoogleMap gmap) {
		// The last argument becomes the marker's identifier: 3 for Tower and 9 for Gate, as the
		// select, remove and click tests below rely on.
		map.AddMarker("Tower", "tall", 48.858, 2.294, false, 1, null, 3);
		map.AddMarker("Gate", "old", 52.516, 13.377, false, 0, null, 9);
		return gmap.getMarkers().get(0);
	}

	/** The next message posted to this test's app thread with the given id (others skipped). */
	private ShadowNDKAppFunction.Msg posted(int message) throws Exception {
		// GetMessage blocks until a message arrives, so reading happens on its own thread with a
		// 5-second limit; a missing message then fails with a timeout instead of hanging the test.
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			while (true) {
				ShadowNDKAppFunction.Msg m = ex.submit(() -> ShadowNDKAppFunction.GetMessage(threadId)).get(5, TimeUnit.SECONDS);
				// Messages with other ids are dropped and reading continues, so the wanted message
				// need not be first in the queue.
				if (m.message == message)
					return m;
			}
		} finally {
			// shutdownNow interrupts a reader still blocked in GetMessage after a timeout.
			ex.shutdownNow();
		}
	}

	@Test
	public void initWithoutPlayServicesReportsError() throws Exception {
		assertFalse(map.InitMapView(activity));
		// Without the Play services package, InitMapView fails and records both an error code and
		// the text checked next.
		assertEquals(-1012, map.getLastErrorCode());
		assertEquals("Google play services is missing!", map.getLastError());
		// The failure is also posted to the app thread, addressed to the container window and not
		// to the map view itself.
		assertEquals(window.hashCode(), posted(66314).hWnd);
	}

	@Test
	@Config(shadows = AMMapUtilityTest.ShadowTableGeocoder.class)
	public void addressLookupWorksWithoutPlayServices() throws Exception {
		assertFalse(map.InitMapView(activity));
		// Address lookup does not need the map: it returns the geocoder table's coordinates even
		// after InitMapView failed.
		assertEquals(-22.9519, map.getLocatiobnFromAddress("Cristo Redentor").lLatitude, 0);
	}

	@Test
	public void showingTheAttachedMapKeepsIt() throws Exception {
		startMap();
		// Asking to show a map that is already attached leaves exactly the one MapView child.
		map.hideMapView(false);
		assertEquals(1, map.getChildCount());
	}

	@Test
	public void updateParamSetsTypeZoomAndPosition() throws Exception {
		GoogleMap gmap = startMap();
		// Type 1 maps to satellite and, further below, 0 to normal.
		map.setMapType(1);
		map.setZoomable(true);
		map.setMoveable(false);
		// setPosition takes longitude first: 2.35, 48.85 becomes LatLng(48.85, 2.35).
		map.setPosition(2.35, 48.85);
		assertTrue(map.UpdateParam());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, gmap.getMapType());
		assertEquals(new LatLng(48.85, 2.35), gmap.getCameraPosition().target);
		// With type 1 and zooming allowed, UpdateParam sets zoom 10; after type 0 the next
		// UpdateParam gives zoom 15.
		assertEquals(10f, gmap.getCameraPosition().zoom, 0f);
		assertTrue(gmap.getUiSettings().isZoomGesturesEnabled());
		assertFalse(gmap.getUiSettings().isScrollGesturesEnabled());
		map.setMapType(0);
		map.UpdateParam();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, gmap.getMapType());
		assertEquals(15f, gmap.getCameraPosition().zoom, 0f);
	}

	@Test
	@Config(shadows = AMLocationUtilityTest.ShadowLegacyGpsLocationManager.class)
	public void updateParamMovesTheCameraToACurrentFixWestOfGreenwich() throws Exception {
		GoogleMap gmap = startMap();
		// Without the fine-location permission the current fix would not be readable, and the
		// camera would stay at the set position.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.758);
		fix.setLongitude(-73.9855);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Locating to the current fix takes precedence: the 2.35, 48.85 set next is ignored and
		// the camera goes to the fix.
		map.setLocateToCurrent(true);
		map.setPosition(2.35, 48.85);
		assertTrue(map.UpdateParam());
		// The negative longitude comes through unchanged, so a point west of Greenwich is not
		// folded to the east.
		assertEquals(new LatLng(40.758, -73.9855), gmap.getCameraPosition().target);
	}

	@Test
	public void addMarkerPutsItOnMap() throws Exception {
		GoogleMap gmap = startMap();
		Marker tower = addMarkers(gmap);
		assertEquals(2, gmap.getMarkers().size());
		assertEquals("Tower", tower.getTitle());
		assertEquals("tall", tower.getSnippet());
		assertEquals(new LatLng(48.858, 2.294), tower.getPosition());
	}

	@Test
	public void selectMarkerCentresAndShowsInfo() throws Exception {
		GoogleMap gmap = startMap();
		map.UpdateParam();
		Marker tower = addMarkers(gmap);
		// Identifier 3 is Tower's; selecting it moves the camera to the marker at zoom 15 and
		// opens its info window.
		assertTrue(map.SelectMarker(0, 0, 3));
		assertEquals(tower.getPosition(), gmap.getCameraPosition().target);
		assertEquals(15f, gmap.getCameraPosition().zoom, 0f);
		assertTrue(tower.isInfoWindowShown());
	}

	@Test
	public void removeMarkerTakesOnlyThatIndex() throws Exception {
		GoogleMap gmap = startMap();
		addMarkers(gmap);
		// Only the marker with identifier 3 goes; Gate stays.
		assertTrue(map.RemoveMarker(0, 0, 3));
		List<Marker> left = gmap.getMarkers();
		assertEquals(1, left.size());
		assertEquals("Gate", left.get(0).getTitle());
		// The identifier is no longer on the map, so a second removal reports false.
		assertFalse(map.RemoveMarker(0, 0, 3));
	}

	@Test
	public void removeAllMarkerClearsMap() throws Exception {
		GoogleMap gmap = startMap();
		addMarkers(gmap);
		assertTrue(map.RemoveAllMarker());
		assertTrue(gmap.getMarkers().isEmpty());
	}

	@Test
	public void markerClickPostsItsIndex() throws Exception {
		GoogleMap gmap = startMap();
		addMarkers(gmap);
		// Clicking Gate, the second marker, must post its identifier 9 as wParam, not its list
		// index 1.
		gmap.clickMarker(gmap.getMarkers().get(1));
		ShadowNDKAppFunction.Msg m = posted(66315);
		assertEquals(9, m.wParam);
		assertEquals(window.hashCode(), m.hWnd);
	}

	@Test
	public void cameraMovePostsMessage() throws Exception {
		startMap();
		// Applying the settings moves the camera, and that move is posted with id 66316 to the
		// container window.
		map.UpdateParam();
		assertEquals(window.hashCode(), posted(66316).hWnd);
	}

	@Test
	public void getDistanceIsGreatCircleKm() {
		// Both points lie at latitude 60, one degree of longitude apart; since cos 60° is 0.5, the
		// distance is about half the equator figure below.
		assertEquals(55.6592, map.getDistance(60, 10, 60, 11), 0);
		// One degree of latitude at the equator comes to 111.3195 km; the zero tolerance requires
		// exactly these values.
		assertEquals(111.3195, map.getDistance(0, 0, 1, 0), 0);
	}
}
