/*
 * Checks what SysMiscUtils passes to the engine, read back through the
 * ShadowTimeZoneChangedReceiver and ShadowSysMiscUtils shadows: the UTC offset after a time-zone
 * broadcast, and locale names and formats after LowLevelInit. Both tests change JVM-wide defaults,
 * so restore puts back the zone and locale saved for each test instance.
 */
package com.jaltatra.mobile.amp.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaltatra.mobile.amp.engine.ShadowSysMiscUtils;
import com.jaltatra.mobile.amp.engine.ShadowTimeZoneChangedReceiver;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysMiscUtilsTest {
	/**
	 * JUnit makes a new instance for each test, so these hold the defaults as they were before
	 * that test.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@Test
	public void zoneChangeHandsTheNewUtcOffsetToTheEngine() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Init must run before the broadcast so that the zone change reaches the engine.
		SysMiscUtils.Init(activity);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
		activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		// Broadcasts are delivered on the main looper; idling it runs the receiver before the
		// offset is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Kathmandu is UTC+5:45, so the expected offset is 5 * 3600 + 45 * 60 = 20700 seconds.
		assertEquals(5 * 3600 + 45 * 60, ShadowTimeZoneChangedReceiver.GetOffset());
	}

	@Test
	public void lowLevelInitHandsTheLocaleNamesAndFormatsToTheEngine() {
		Locale.setDefault(Locale.US);
		SysMiscUtils.LowLevelInit();
		// Code -1 gives the language tag. Each other code is checked against one expected string;
		// for example, 0x44 + 11 = 0x4F gives "Dec".
		assertEquals("en", ShadowSysMiscUtils.GetLocaleInfo(-1));
		assertEquals("January", ShadowSysMiscUtils.GetLocaleInfo(0x38));
		assertEquals("Dec", ShadowSysMiscUtils.GetLocaleInfo(0x44 + 11));
		assertEquals("Monday", ShadowSysMiscUtils.GetLocaleInfo(0x2A));
		assertEquals("Sunday", ShadowSysMiscUtils.GetLocaleInfo(0x2A + 6));
		assertEquals("Sat", ShadowSysMiscUtils.GetLocaleInfo(0x31 + 5));
		assertEquals("PM", ShadowSysMiscUtils.GetLocaleInfo(0x29));
		// \W accepts any single non-word character between the minutes and "tt".
		assertTrue(ShadowSysMiscUtils.GetLocaleInfo(0x1003).matches("h:mm\\Wtt"));
		assertEquals(".", ShadowSysMiscUtils.GetLocaleInfo(14));
		assertEquals(",", ShadowSysMiscUtils.GetLocaleInfo(15));
		assertEquals("1", ShadowSysMiscUtils.GetLocaleInfo(13));

		// LowLevelInit reads the default locale when called, so it is run again after each change.
		// TAIWAN gives the script tag zh-Hant and CHINA gives zh-Hans.
		Locale.setDefault(Locale.TAIWAN);
		SysMiscUtils.LowLevelInit();
		assertEquals("zh-Hant", ShadowSysMiscUtils.GetLocaleInfo(-1));
		Locale.setDefault(Locale.CHINA);
		SysMiscUtils.LowLevelInit();
		assertEquals("zh-Hans", ShadowSysMiscUtils.GetLocaleInfo(-1));
		// Code 13 gives "1" under US and "0" under CHINA.
		assertEquals("0", ShadowSysMiscUtils.GetLocaleInfo(13));
	}
}
