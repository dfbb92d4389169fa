package com.jaltatra.mobile.amp.inf;

import com.jaltatra.mobile.amp.runtime.AppRuntimeService;

/**
 * The Java side of the native engine. The engine library is loaded by JaltatraActivity.initNDK.
 */
public class NDKAppFunction {
	/**
	 * Runs the app at AppURL on the calling thread and returns when it ends. CreateArgu is the
	 * test case procedure handle, or 0.
	 */
	public static native void AppMain(String AppURL, long CreateArgu, AppRuntimeService AppRS);
	public static native long JavaGetCurrentThreadId();
	/**
	 * Queues message iMessage for window hWnd on the thread ThreadId; a hWnd of 0 is a thread
	 * message.
	 */
	public static native boolean JavaPostThreadMessage(long ThreadId, int hWnd, int iMessage, int wParam, int lParam, int lParam2, int lParam3);
	/**
	 * Java picks the overload by lParam's static type: an int argument selects the int version, so
	 * a value needing 64 bits must be passed as a long.
	 */
	public static native boolean JavaPostThreadMessage(long ThreadId, int hWnd, int iMessage, int wParam, long lParam, int lParam2, int lParam3);
	public static native boolean JavaPostThreadMessageEx(long ThreadId, int hWnd, int iMessage, int wParam, int lParam, int lParam2, int lParam3, String strArg);
	public static native boolean JavaPostJSMessage(long ThreadId, int hWnd, String strEvent);
	public static native boolean JavaPostGpsMessage(long ThreadId, int hRootWnd, int iSource, double[] data);
	public static native String JavaGetResourceStr(int iResId);
	public static native void JavaCallPBEventForCordovaPlugin(long ThreadId, int iPluginObjIndex, String strEventName, String strArg);
}
