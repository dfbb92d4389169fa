/*
 * Drives AMLocationUtility against Robolectric's location manager with location permissions
 * granted and the accuracies of GPS and network swapped. It checks which provider's fix
 * getLocation returns, what is posted to the engine for each fix and provider status, and how
 * start fails with no provider or with location services off. PostedMessages.take returns what was
 * posted to THREAD since the last take, so each check sees only its own messages. The nested
 * shadow lets the GpsStatus listener calls succeed on any API level.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction.Msg;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLocationManager.ProviderProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMLocationUtilityTest.ShadowLegacyGpsLocationManager.class)
public class AMLocationUtilityTest {
	/**
	 * The location manager as Android 12+ serves an app that targets Android 11 or lower: the
	 * GpsStatus listener calls are allowed (Robolectric refuses them on any API above 30).
	 */
	@Implements(LocationManager.class)
	public static class ShadowLegacyGpsLocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reports the listener as registered; removing a listener does nothing.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	private static final long THREAD = 7201;
	private ShadowLocationManager slm;
	private AMLocationUtility lu;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		slm = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
		// the code asks for a fine provider: here that is the network, and GPS is only coarse
		slm.setProviderProperties(LocationManager.GPS_PROVIDER, props(Criteria.ACCURACY_COARSE));
		slm.setProviderProperties(LocationManager.NETWORK_PROVIDER, props(Criteria.ACCURACY_FINE));
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lu = new AMLocationUtility(act);
		// Posts go to THREAD, and 77 becomes the hWnd of each posted message.
		lu.setRootWindowInfo(THREAD, 77);
	}

	private static ProviderProperties props(int accuracy) {
		// Every provider gets the same properties except accuracy, so only accuracy decides which
		// provider meets the criteria.
		return new ProviderProperties(false, false, false, false, true, true, true, Criteria.POWER_LOW, accuracy);
	}

	private static Location fix(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(12);
		l.setAccuracy(5);
		l.setVerticalAccuracyMeters(8);
		l.setSpeed(3);
		// A fixed time, so it can be compared in the posted data.
		l.setTime(1700000000000L);
		return l;
	}

	@Test
	public void fixesComeBackFromTheFineProviderAndArePostedUntilStopped() throws Exception {
		assertTrue(lu.StartLocation());
		slm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 10, 20));
		slm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.5));
		// Location callbacks are queued on the main looper; idling it delivers both fixes.
		shadowOf(Looper.getMainLooper()).idle();
		// The network fix is returned because network is the provider set up as fine.
		AMLocationUtility.LocationPoint p = lu.getLocation();
		assertEquals(31.2, p.lLatitude, 0);
		assertEquals(121.5, p.lLongitude, 0);
		List<Msg> posted = PostedMessages.take(THREAD);
		// each fix reaches the listener through its provider and the passive one
		assertTrue(posted.size() >= 2);
		// The last message belongs to the network fix. Its wParam is the utility's hashCode, which
		// lets the receiver tell utilities apart.
		Msg m = posted.get(posted.size() - 1);
		assertEquals("gps", m.type);
		assertEquals(77, m.hWnd);
		assertEquals(lu.hashCode(), m.wParam);
		// longitude, latitude, altitude, accuracy, altitude accuracy, heading, speed, time, new fix
		assertArrayEquals(new double[] {121.5, 31.2, 12, 5, 8, 0, 3, 1700000000000.0, 1}, m.data, 1e-3);

		// with no provider meeting the criteria, the best enabled one (GPS) serves
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// GPS still holds its fix at latitude 10, and getLocation falls back to it.
		assertEquals(10, lu.getLocation().lLatitude, 0);

		lu.StopLocation();
		// After StopLocation the listeners are gone, so this fix posts nothing.
		slm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1, 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PostedMessages.take(THREAD).isEmpty());
	}

	@Test
	public void providerStatusSetsTheErrorCodes() throws Exception {
		// Each status posts one message. OUT_OF_SERVICE sets error 15, TEMPORARILY_UNAVAILABLE
		// sets 17, and AVAILABLE clears the code to 0 and the text to empty.
		lu.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		assertEquals(15, lu.getLastErrorCode());
		lu.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals(17, lu.getLastErrorCode());
		List<Msg> posted = PostedMessages.take(THREAD);
		assertEquals(2, posted.size());
		// Entry 8 is the new-fix flag from the layout above; a status message sets it to 0.
		assertEquals(0, posted.get(1).data[8], 0);
		lu.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		assertEquals(0, lu.getLastErrorCode());
		assertEquals("", lu.getLastError());
	}

	@Test
	public void startFailsWithNoProviderEnabled() {
		// Every provider, passive and fused included, is disabled, so start fails and getLocation
		// reports latitude 0.
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER, LocationManager.FUSED_PROVIDER})
			slm.setProviderEnabled(p, false);
		assertFalse(lu.StartLocation());
		assertEquals(0, lu.getLocation().lLatitude, 0);
	}

	@Test
	public void startAsksToOpenLocationServicesWhenTheyAreOff() {
		// With location services off, start fails and shows a toast asking for them to be opened.
		slm.setLocationEnabled(false);
		assertFalse(lu.StartLocation());
		assertEquals("Please open location services!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationIsNoFixOnceLocationServicesGoOff() {
		assertTrue(lu.StartLocation());
		// Turning services off after a successful start makes getLocation report no fix, with
		// latitude 0.
		slm.setLocationEnabled(false);
		assertEquals(0, lu.getLocation().lLatitude, 0);
	}

	@Test
	public void stopWithCompassOnBeforeSensorsStarted() {
		// Stopping with the compass needed but the sensors never started must not throw; the test
		// passes if no exception escapes.
		lu.setNeedOrientation(true);
		lu.StopLocation();
	}
}
