package com.jaltatra.mobile.amp.engine;

import com.jaltatra.mobile.amp.util.SysMiscUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native engine (not part of this project): the natives of SysMiscUtils. The
 * engine keeps the start parameters and the locale values (by their Win32 LCTYPE number, -1 for
 * the language) that the Java side hands it.
 */
@Implements(SysMiscUtils.class)
public class ShadowSysMiscUtils {
	private static final Map<Integer, String> sLocaleInfo = new ConcurrentHashMap<>();
	private static volatile String sCaFilePath, sAppDataDir, sStartAppUrl;

	@Implementation
	protected static void Init(String caFilePath, String appDataDir, String appUrl, float density, float scaledDensity,
			int screenShortSide, int screenLongSide, int taskbarHeight) {
		sCaFilePath = caFilePath;
		sAppDataDir = appDataDir;
		sStartAppUrl = appUrl;
	}

	@Implementation
	protected static void UpdateLocalInfoVal(int type, String val) {
		sLocaleInfo.put(type, val);
	}

	@Implementation
	protected static void SetStartAppUrl(String appUrl) {
		sStartAppUrl = appUrl;
	}

	/** The engine's GetLocaleInfo: the value handed over for an LCTYPE, or null. */
	public static String GetLocaleInfo(int type) {
		return sLocaleInfo.get(type);
	}

	public static String GetCaFilePath() {
		return sCaFilePath;
	}

	public static String GetAppDataDir() {
		return sAppDataDir;
	}
}
