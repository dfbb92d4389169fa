/*
 * Collects device facts and changes screen state for an Activity: memory and storage sizes,
 * display size, density and orientation, system versions, status bar visibility, rotation
 * settings, network state and addresses. Most methods query Android system services or /proc files
 * through the Activity passed to the constructor. Some return 0, -1, true, null or "null" strings
 * when it is null or a read fails, while others use it without a check.
 */
package com.jaltatra.mobile.amp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("DefaultLocale")
public class DeviceUtility {
	private Activity activity = null;

	public DeviceUtility(Context context) {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		activity = (Activity) context;
	}

	public int getTotalMemory() {
		String strMemFile = "/proc/meminfo";

		int nTotalMemory = 0;
		try {
			FileReader localReader = new FileReader(strMemFile);

			BufferedReader localBufReader = new BufferedReader(localReader,
					8192);
			// The first line is like "MemTotal:  3891156 kB", so the second token gives 3891156,
			// in kB.
			nTotalMemory = Integer.valueOf(localBufReader.readLine().split(
					"\\s+")[1]);

			localBufReader.close();
		} catch (IOException e) {
		}

		return nTotalMemory;
	}

	public long getAvailMemory() {
		ActivityManager actMng = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		MemoryInfo mem = new MemoryInfo();
		actMng.getMemoryInfo(mem);
		// availMem is in bytes; dividing by 1024 gives kB, the same unit as getTotalMemory.
		return mem.availMem / 1024;

	}

	public long[] getSDCardMemory() {
		// Index 0 is total bytes and index 1 free bytes; both stay 0 when external storage is not
		// mounted.
		long[] sdCardInfo = new long[2];
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long bSize = sf.getBlockSize();
			long bCount = sf.getBlockCount();
			long availBlocks = sf.getAvailableBlocks();

			// For example 4096-byte blocks times 1000 blocks gives 4096000 bytes.
			sdCardInfo[0] = bSize * bCount;
			sdCardInfo[1] = bSize * availBlocks;
		}
		return sdCardInfo;
	}

	public long[] getRomMemory() {
		// Same layout as getSDCardMemory, but for the internal data partition.
		long[] romInfo = new long[2];
		romInfo[0] = getTotalInternalMemorySize();

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		romInfo[1] = blockSize * availableBlocks;

		return romInfo;
	}

	public long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}


	public boolean getScreenSize(Point pt) {
		if (activity == null)
			return false;
		else{
			// getRealSize includes the areas used by system bars.
			activity.getWindowManager().getDefaultDisplay().getRealSize(pt);
			return true;
		}
	}
	
	/**
	 * Returns the full panel height. Past API 13 it comes from Display.getRealSize (API 17, within
	 * the app's minSdk 24), which replaced the hidden getRawHeight; API 13 still uses reflection.
	 */
	public int getDisplayScreenHeight() {
		
		int screenHeight = 0;
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		int ver = android.os.Build.VERSION.SDK_INT;
 		// Returns 0 if the reflective call at API 13 fails.
 		if (ver < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			screenHeight = metrics.heightPixels;
		}
		else if (ver == android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			try {
				java.lang.reflect.Method method = display.getClass().getMethod("getRealHeight");
				screenHeight = (Integer)method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		else if (ver > android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point pt = new Point();
			display.getRealSize(pt);
			screenHeight = pt.y;
		}
		
		return screenHeight;
	}

	public int getScreenOrientation() {
		if(activity == null)
			return -1;
		int result = 0;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int selectedOrientation = activity.getRequestedOrientation();
		// An explicit landscape or portrait request is returned as its ActivityInfo value;
		// otherwise the code below derives 1 to 4 from the current configuration and rotation.
		if (selectedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| selectedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			result = selectedOrientation;
		} else {
			// Landscape gives 3 at ROTATION_90 and 4 otherwise; portrait gives 1 at ROTATION_0 and
			// 2 otherwise; any other configuration leaves 0.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (rotation == Surface.ROTATION_90)
					result = 3;
				else
					result = 4;
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (rotation == Surface.ROTATION_0)
					result = 1;
				else
					result = 2;
			}
		}
		return result;
	}

	public void setScreenOrientation(int iOrientation) {
		if(activity != null)
			activity.setRequestedOrientation(iOrientation);
	}
	
	public boolean setScreenAutoRotation(boolean bEnable){
		boolean bResult = false;
		if(activity != null){
			ContentResolver contentResolver = activity.getContentResolver(); 
			// Changes a device-wide setting, not only this Activity, and needs the permission to
			// modify system settings.
			Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, bEnable?1:0);
			if(bEnable == false)
			{
				// Turning auto-rotation off also pins the user rotation at 270 degrees.
				setScreenRotation(270);
			}
			bResult = true;
		}
		return bResult;
	}
	
	public void setScreenRotation(int rotation) {
		int iRotation = Surface.ROTATION_0;
		// Only 90, 180 and 270 are recognised; any other value, such as 45, gives ROTATION_0.
		if(rotation == 270)
			iRotation = Surface.ROTATION_270;
		else if(rotation == 90)
			iRotation = Surface.ROTATION_90;
		else if(rotation == 180)
			iRotation = Surface.ROTATION_180;
		ContentResolver contentResolver = activity.getContentResolver();
		Settings.System.putInt(contentResolver, Settings.System.USER_ROTATION, iRotation);
		
	}

	public boolean IsScreenAutoRotationEnabled(){
		ContentResolver contentResolver = activity.getContentResolver();
		int flag = Settings.System.getInt(contentResolver,
				Settings.System.ACCELEROMETER_ROTATION, 0);
		// Any value other than 1, including the default 0 when the setting is absent, counts as
		// disabled.
		return (flag == 1);
	}

	public float getScreenMetrics() {
		if (activity == null)
			return 0;
		else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// A scale factor relative to 160 dpi; for example a 320 dpi screen gives 2.0.
			return dm.density;
		}

	}

	public long getScreenDPIPPI() {
		if (activity == null)
			return 0;
		else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			return dm.densityDpi;
		}
	}

	public String[] getSystemVersion() {
		// Entries keep the string "null" when a value cannot be read.
		String[] version = { "null", "null", "null", "null", "null" };
		String strVerFile = "/proc/version";
		try {
			FileReader localFileReader = new FileReader(strVerFile);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			// A line like "Linux version 4.14.0 ..." gives "4.14.0" as its third token.
			version[0] = localBufferedReader.readLine().split("\\s+")[2];
			localBufferedReader.close();

		} catch (IOException e) {
		}
		version[1] = android.os.Build.VERSION.RELEASE;
		version[2] = android.os.Build.MODEL;
		version[3] = android.os.Build.DISPLAY;
		version[4] = android.os.Build.SERIAL;

		Log.i("JaltatraMobile", "Kernel Ver:" + version[0] + "\r\nRelease:"
				+ version[1] + "\r\nModel:" + version[2] + "\r\nDisplay:"
				+ version[3] + "\r\nSerial:" + version[4] + "\r\nProduct:"
				+ android.os.Build.PRODUCT + "\r\nSdkVer:"
				+ android.os.Build.VERSION.SDK_INT);
		return version;
	}

	@SuppressLint("NewApi")
	public boolean IsStatusBarVisible() {
		// Compares the whole flag set for equality, so FULLSCREEN combined with any other flag
		// reports the bar as visible.
		return (activity == null) ? true : (activity.getWindow().getDecorView()
				.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@SuppressLint("NewApi")
	public void setStatusBarStatus(boolean bShow) {
		if (activity != null)
			if (bShow)
				activity.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			else {
				activity.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
	}

	public String[] getMacAndTime() {
		String[] mac = { "null", "null" };
		try {
			WifiManager wifiMng = (WifiManager) activity
					.getSystemService(Activity.WIFI_SERVICE);

			WifiInfo wifiInfo = wifiMng.getConnectionInfo();
			if (wifiInfo.getMacAddress() != null)
				mac[0] = wifiInfo.getMacAddress();
			else
				mac[0] = "null";

			// Filled after the MAC, so if the Wi-Fi lookup throws, both entries stay "null".
			mac[1] = getRunTimes();
		} catch (Exception ex) {

		}
		return mac;
	}

	@SuppressLint("DefaultLocale")
	public String getRunTimes() {
		// For example 3725 seconds gives h = 1 and m = 2, so "1:2"; minutes are not zero-padded
		// and hours do not wrap at 24.
		long ut = SystemClock.elapsedRealtime() / 1000;
		if (ut == 0) {
			ut = 1;
		}
		int m = (int) ((ut / 60) % 60);
		int h = (int) (ut / 3600);
		return String.format("%d:%d", h, m);
	}

	public int getNetworkStatus() {
		int connected = 1;
		ConnectivityManager connectMng = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);

		NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN,wifi = NetworkInfo.State.UNKNOWN;
		
		try {
			// If getNetworkInfo returns null, the NullPointerException is caught and the state
			// stays UNKNOWN.
			mobile = connectMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			
		} catch (Exception e) {
			
		}
		try {
			wifi = connectMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			
		} catch (Exception e) {
			
		}
		
		// Mobile wins over Wi-Fi: 1 for mobile, 2 for Wi-Fi only, 0 for neither.
		if (mobile == NetworkInfo.State.CONNECTED) {
			connected = 1;
		} else if (wifi == NetworkInfo.State.CONNECTED) {
			connected = 2;
		} else {
			connected = 0;
		}

		return connected;
	}

	public void startNetworkConfig() {
		if (activity != null)
			activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						// Returns the first non-loopback IPv4 address in interface order, or null
						// if none is found or enumeration fails.
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getMacAddress() {
		String ret = null;
		// Returns null when there is no Activity or no connection info.
		if (activity != null) {
			WifiManager wifi = (WifiManager) activity.getSystemService(Activity.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null)
				ret = info.getMacAddress();
		}
		return ret;
	}
}
