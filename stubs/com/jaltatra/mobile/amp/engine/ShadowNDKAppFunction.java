package com.jaltatra.mobile.amp.engine;

import android.util.DisplayMetrics;

import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the native engine (not part of this project): the natives of NDKAppFunction.
 * AppMain does what the engine must for an app to show (GDI bound to the runtime service, the
 * desktop window, onAppLoaded, a test case procedure if one is given) and then serves its thread's
 * message queue until WM_QUIT. The Post calls queue a message for a thread id.
 */
@Implements(NDKAppFunction.class)
public class ShadowNDKAppFunction {
	public static final int WM_QUIT = 18;

	/** A queued message; type tells the Post call it came from. */
	public static class Msg {
		public String type;
		public int hWnd, message, wParam;
		public long lParam;
		public String str, arg;
		public double[] data;
	}

	private static final Map<Long, BlockingQueue<Msg>> sQueues = new ConcurrentHashMap<>();

	private static boolean post(long threadId, String type, int hWnd, int message, int wParam, long lParam, String str, String arg, double[] data) {
		Msg m = new Msg();
		m.type = type;
		m.hWnd = hWnd;
		m.message = message;
		m.wParam = wParam;
		m.lParam = lParam;
		m.str = str;
		m.arg = arg;
		m.data = data;
		return sQueues.computeIfAbsent(threadId, k -> new LinkedBlockingQueue<>()).offer(m);
	}

	/** The engine's GetMessage: waits for the next message queued for threadId. */
	public static Msg GetMessage(long threadId) throws InterruptedException {
		return sQueues.computeIfAbsent(threadId, k -> new LinkedBlockingQueue<>()).take();
	}

	@Implementation
	protected static void AppMain(String AppURL, long CreateArgu, AppRuntimeService AppRS) throws Exception {
		long threadId = Thread.currentThread().getId();
		// The engine creates GDI itself, as JNI would (the stand-in has no native object to hand
		// it), and binds it to the runtime service.
		Constructor<GDI> ctor = GDI.class.getDeclaredConstructor(long.class);
		ctor.setAccessible(true);
		GDI gdi = ctor.newInstance(0L);
		DisplayMetrics dm = MobServiceApp.Instance().getMainActivity().getResources().getDisplayMetrics();
		Method bind = GDI.class.getDeclaredMethod("BindRunTimeService", Object.class, float.class, float.class, float.class, float.class);
		bind.setAccessible(true);
		bind.invoke(gdi, AppRS, dm.density, dm.scaledDensity, dm.density, dm.density);

		AppRS.CreateDesktopWindow();
		if (CreateArgu != 0)
			ShadowTestInterfaceNdk.RunProcedure(CreateArgu);
		AppRS.onAppLoaded();
		try {
			while (GetMessage(threadId).message != WM_QUIT) {
			}
		} catch (InterruptedException e) {
		}
		sQueues.remove(threadId);
	}

	@Implementation
	protected static long JavaGetCurrentThreadId() {
		return Thread.currentThread().getId();
	}

	@Implementation
	protected static boolean JavaPostThreadMessage(long ThreadId, int hWnd, int iMessage, int wParam, int lParam, int lParam2, int lParam3) {
		return post(ThreadId, "thread", hWnd, iMessage, wParam, lParam, null, null, null);
	}

	@Implementation
	protected static boolean JavaPostThreadMessage(long ThreadId, int hWnd, int iMessage, int wParam, long lParam, int lParam2, int lParam3) {
		return post(ThreadId, "thread", hWnd, iMessage, wParam, lParam, null, null, null);
	}

	@Implementation
	protected static boolean JavaPostThreadMessageEx(long ThreadId, int hWnd, int iMessage, int wParam, int lParam, int lParam2, int lParam3, String strArg) {
		return post(ThreadId, "thread", hWnd, iMessage, wParam, lParam, strArg, null, null);
	}

	@Implementation
	protected static boolean JavaPostJSMessage(long ThreadId, int hWnd, String strEvent) {
		return post(ThreadId, "js", hWnd, 0, 0, 0, strEvent, null, null);
	}

	@Implementation
	protected static boolean JavaPostGpsMessage(long ThreadId, int hRootWnd, int iSource, double[] data) {
		return post(ThreadId, "gps", hRootWnd, 0, iSource, 0, null, null, data);
	}

	/** The stand-in holds no string resources: "" tells the caller to use its own text. */
	@Implementation
	protected static String JavaGetResourceStr(int iResId) {
		return "";
	}

	/** The event reaches the app thread as a message: wParam is the plugin object, str the event
	 * name and arg its argument. */
	@Implementation
	protected static void JavaCallPBEventForCordovaPlugin(long ThreadId, int iPluginObjIndex, String strEventName, String strArg) {
		post(ThreadId, "pbevent", 0, 0, iPluginObjIndex, 0, strEventName, strArg, null);
	}
}
