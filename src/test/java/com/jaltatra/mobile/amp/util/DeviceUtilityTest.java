/*
 * Checks DeviceUtility against a Robolectric activity whose shadows are given fixed memory,
 * storage, display, connectivity, Wi-Fi and build values before each query. Every test sets its
 * fake state first and then reads it back through the utility, so a shadow must be primed before
 * the matching getter runs. The class-level qualifiers fix the screen at 400 by 700 dp in portrait
 * at xhdpi, and the screen assertions check that screen in pixels.
 */
package com.jaltatra.mobile.amp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-port-xhdpi")
public class DeviceUtilityTest {
	private Activity activity;
	private DeviceUtility du;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new utility for each test, bound to the activity so that the system services it
		// queries are the shadowed ones.
		du = new DeviceUtility(activity);
	}

	@Test
	public void memoryAndStorageInKilobytesAndBytes() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 3 GiB in bytes; getAvailMemory is expected in kilobytes, so (3 << 30) / 1024 = 3 << 20.
		mi.availMem = 3L << 30;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		assertEquals(3L << 20, du.getAvailMemory());
		// Total memory is not primed here, so only its sign is checked.
		assertTrue(du.getTotalMemory() > 0);

		// The arguments are block count, free blocks and available blocks. The expected arrays are
		// {total, available} in bytes, each a count times BLOCK_SIZE, so the free counts 100 and
		// 50 never appear in a result.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 40);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500, 50, 20);
		long bs = ShadowStatFs.BLOCK_SIZE;
		assertArrayEquals(new long[] {1000 * bs, 40 * bs}, du.getRomMemory());
		// The SD card figures are expected only while the state is MEDIA_MOUNTED; with
		// MEDIA_REMOVED both entries are 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertArrayEquals(new long[] {500 * bs, 20 * bs}, du.getSDCardMemory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertArrayEquals(new long[] {0, 0}, du.getSDCardMemory());
	}

	@Test
	public void screenSizeDensityAndOrientation() {
		Point pt = new Point();
		assertTrue(du.getScreenSize(pt));
		assertEquals(new Point(800, 1400), pt);
		assertEquals(1400, du.getDisplayScreenHeight());
		assertEquals(2.0f, du.getScreenMetrics(), 0f);
		assertEquals(320, du.getScreenDPIPPI());

		// The starting portrait layout gives 1. Both the display rotation and the configuration's
		// orientation change before the next read, which then gives 3.
		assertEquals(1, du.getScreenOrientation());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
		assertEquals(3, du.getScreenOrientation());
		// After a requested orientation has been set, the getter is expected to return that
		// ActivityInfo constant.
		du.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, du.getScreenOrientation());
	}

	@Test
	public void statusBarHidesAndShows() {
		du.setStatusBarStatus(false);
		assertFalse(du.IsStatusBarVisible());
		du.setStatusBarStatus(true);
		assertTrue(du.IsStatusBarVisible());
	}

	@Test
	public void networkStatusPrefersMobileThenWifi() {
		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertEquals(2, du.getNetworkStatus());
		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		assertEquals(1, du.getNetworkStatus());
		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		assertEquals(0, du.getNetworkStatus());
	}

	/**
	 * Replaces the shadow's NetworkInfo for one network type, with no detailed state, subtype 0,
	 * marked available and in the given state.
	 */
	private void setNetwork(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	@Test
	public void ipAndMacAddress() throws Exception {
		WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);
		assertEquals("02:11:22:33:44:55", du.getMacAddress());
		// The clock moves by 3725 s, which is 1 h 2 min 5 s, so the time entry is expected to
		// begin with "1:2".
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3725));
		String[] macAndTime = du.getMacAndTime();
		assertEquals("02:11:22:33:44:55", macAndTime[0]);
		assertTrue(macAndTime[1], macAndTime[1].startsWith("1:2"));

		// getLocalIpAddress sees the real interfaces of the machine running the test. The test
		// therefore lists that machine's non-loopback IPv4 addresses and expects null when there
		// are none, or else one of them.
		List<String> v4 = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress())
				.map(InetAddress::getHostAddress).collect(Collectors.toList());
		String ip = du.getLocalIpAddress();
		if (v4.isEmpty())
			assertNull(ip);
		else
			assertTrue(ip, v4.contains(ip));
	}

	@Test
	public void systemVersionFromKernelAndBuild() {
		// The model is set through ShadowBuild. v[0] is only checked for a leading major.minor
		// number because its value depends on the host.
		ShadowBuild.setModel("JM-1");
		String[] v = du.getSystemVersion();
		assertEquals(Build.VERSION.RELEASE, v[1]);
		assertEquals("JM-1", v[2]);
		assertTrue(v[0], v[0].matches("\\d+\\.\\d+.*"));
	}
}
