/*
 * Drives the SignalStrength plugin of a started app under Robolectric and checks what it sends
 * back. start() fetches the plugin, fills the results list through a capturing callback and sets
 * the shadowed phone to LTE. Each test then calls execute, pushes signal strengths through the
 * TelephonyManager shadow and reads the captured results. Every test must call start() first,
 * because it sets the fields that the tests and quitApp rely on.
 */
package org.apache.cordova.signalstrength;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthTest {
	private ActivityController<JaltatraActivity> controller;

	@After
	public void quitApp() {
		controller.pause().stop().destroy();
	}

	private CordovaPlugin plugin;
	private CallbackContext callback;
	/**
	 * Holds every result the plugin sends, in order. JUnit makes a new instance for each test, so
	 * each test starts with this list empty.
	 */
	private final List<PluginResult> results = new ArrayList<>();
	private TelephonyManager tm;

	private JaltatraActivity start() throws Exception {
		controller = AppStarter.start();
		JaltatraActivity activity = controller.get();
		CordovaWebView webView = activity.getCordovaWebViewEngine().getCordovaWebView();
		plugin = webView.getPluginManager().getPlugin("SignalStrength");
		// Overriding sendPluginResult keeps results here instead of passing them to the web view,
		// so a test can count them and read their status and message.
		callback = new CallbackContext("SignalStrength1", webView) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result);
			}
		};
		tm = activity.getSystemService(TelephonyManager.class);
		// Set before any request, so the reply's networktypeid and networktype can be checked
		// against LTE.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		return activity;
	}

	@Test
	public void getSignalInfoAnswersFromThePhoneSignalStrengthAndOtherActionsAreRefused() throws Exception {
		start();
		assertTrue(plugin.execute("getSignalInfo", new JSONArray(), callback));
		// The request is accepted, but nothing is sent until a signal strength arrives.
		assertTrue(results.isEmpty());
		// One LTE cell with RSRP -97 answers the pending request; the test expects its dbm to be
		// -97.
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-97).build())).build());

		assertEquals(1, results.size());
		// getStatus gives an int, so the enum is compared by its ordinal.
		assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
		JSONObject info = new JSONObject(results.get(0).getMessage());
		assertEquals(-97, info.getInt("dbm"));
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, info.getInt("networktypeid"));
		assertEquals("LTE", info.getString("networktype"));

		// An unknown action is refused by returning false.
		assertFalse(plugin.execute("getBatteryInfo", new JSONArray(), callback));
	}

	@Test
	public void overlappingCallsAnswerOnceEachAndCellServiceWithoutDataGivesTheReading() throws Exception {
		JaltatraActivity activity = start();
		// registered on a cell network, with mobile data off and no Wi-Fi
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		shadowOf(tm).setServiceState(inService);
		// There is no active network, so only the cell service state says the phone is in service.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		// Two requests come before any reading; the two readings must then give exactly two
		// results, one for each request.
		assertTrue(plugin.execute("getSignalInfo", new JSONArray(), callback));
		assertTrue(plugin.execute("getSignalInfo", new JSONArray(), callback));
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		assertEquals(2, results.size());
		// The message is used as the failure text, so a result that is not OK shows what was sent.
		for (PluginResult r : results)
			assertEquals(r.getMessage(), PluginResult.Status.OK.ordinal(), r.getStatus());
	}
}
