package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMMapUtilityTest.ShadowTableGeocoder.class)
public class AMMapUtilityTest {
	/** The device's geocoder, answering from a small table of places; it keeps the names it is asked. */
	@Implements(Geocoder.class)
	public static class ShadowTableGeocoder {
		/**
		 * Table shared by both lookups; the static block fills it once per class load, and
		 * matching is by exact double equality on coordinates or by exact feature name.
		 */
		static final List<Address> PLACES = new ArrayList<>();
		/**
		 * Every name passed to getFromLocationName, in call order; the test checks it to see
		 * whether a lookup reached the geocoder at all.
		 */
		static final List<String> ASKED = new ArrayList<>();

		static {
			PLACES.add(place("Brandenburger Tor", 52.5163, 13.3777, "Pariser Platz", "10117 Berlin", "Germany"));
			PLACES.add(place("Cristo Redentor", -22.9519, -43.2105, "Parque Nacional da Tijuca", "Rio de Janeiro"));
		}

		private static Address place(String name, double lat, double lon, String... lines) {
			Address a = new Address(Locale.US);
			a.setFeatureName(name);
			a.setLatitude(lat);
			a.setLongitude(lon);
			for (int i = 0; i < lines.length; i++)
				a.setAddressLine(i, lines[i]);
			return a;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<>();
			// A place is returned only when both coordinates equal the query exactly, and the list
			// stops growing at maxResults.
			for (Address a : PLACES)
				if (a.getLatitude() == latitude && a.getLongitude() == longitude && found.size() < maxResults)
					found.add(a);
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// The name is recorded before matching, so a lookup that finds nothing still leaves a
			// trace here.
			ASKED.add(locationName);
			List<Address> found = new ArrayList<>();
			for (Address a : PLACES)
				if (a.getFeatureName().equals(locationName) && found.size() < maxResults)
					found.add(a);
			return found;
		}
	}

	@Test
	public void addressAndPlaceComeFromTheDevicesGeocoderAndAnEmptyAddressIsNotAsked() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		// The expected text shows how the address lines are joined: no separator between lines,
		// and one trailing space after the last.
		assertEquals("Pariser Platz10117 BerlinGermany ", AMMapUtility.getAddressFromLocation(act, 52.5163, 13.3777));

		// A name lookup answers with the matched place's coordinates, read back from the
		// LocationPoint fields.
		AMLocationUtility.LocationPoint lp = AMMapUtility.getLocatiobnFromAddress(act, "Cristo Redentor");
		assertEquals(-22.9519, lp.lLatitude, 0);
		assertEquals(-43.2105, lp.lLongitude, 0);

		// An empty name yields a point at 0, 0 instead of a failure.
		lp = AMMapUtility.getLocatiobnFromAddress(act, "");
		assertEquals(0, lp.lLatitude, 0);
		assertEquals(0, lp.lLongitude, 0);
		// The zero result came without a geocoder call, because the empty string was never
		// recorded.
		assertFalse(ShadowTableGeocoder.ASKED.contains(""));
	}
}
