/*
 * Maps Build.BRAND to one of four brand codes, or DeviceUnknown, and caches that code in a static
 * field after the first call.
 */
package com.jaltatra.mobile.amp.util;

import android.os.Build;

import java.util.Locale;

class DeviceHelper {
	
	public final static int DeviceUnknown = 0;
	public final static int DeviceBrandHuawei = 1;
	public final static int DeviceBrandOppo = 2;
	public final static int DeviceBrandVivo = 3;
	public final static int DeviceBrandXiaomi = 4;
	
	/**
	 * -1 marks a value not yet computed.
	 */
	private static int currentDeviceBrand = -1;
	
	public static int getDeviceBrand() {
		if (currentDeviceBrand == -1) {
			// For example " Xiaomi" becomes "XIAOMI" and gives 4; matching is by substring,
			// checked in this order, and the first hit wins.
			String brand = Build.BRAND.trim().toUpperCase(Locale.ROOT);
			if (brand.contains("HUAWEI")) {
				currentDeviceBrand = DeviceBrandHuawei;
			} else if (brand.contains("OPPO")) {
				currentDeviceBrand = DeviceBrandOppo;
			} else if (brand.contains("VIVO")) {
				currentDeviceBrand = DeviceBrandVivo;
			} else if (brand.contains("XIAOMI")) {
				currentDeviceBrand = DeviceBrandXiaomi;
			} else {
				currentDeviceBrand = DeviceUnknown;
			}
		}
		
		return currentDeviceBrand;
	}
}
