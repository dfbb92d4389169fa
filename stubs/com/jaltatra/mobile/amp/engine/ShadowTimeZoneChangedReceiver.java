package com.jaltatra.mobile.amp.engine;

import com.jaltatra.mobile.amp.util.TimeZoneChangedReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Stand-in for the native engine (not part of this project): UpdateOffset sets the engine's UTC
 * offset in seconds. TimeZoneChangedReceiver's static initialiser calls it when the class loads.
 * It stays a broadcast receiver's shadow, so the host delivers broadcasts to the receiver.
 */
@Implements(TimeZoneChangedReceiver.class)
public class ShadowTimeZoneChangedReceiver extends ShadowBroadcastReceiver {
	private static volatile int sOffset;

	@Implementation
	protected static void UpdateOffset(int toff) {
		sOffset = toff;
	}

	/** The UTC offset, in seconds, the engine has now. */
	public static int GetOffset() {
		return sOffset;
	}
}
