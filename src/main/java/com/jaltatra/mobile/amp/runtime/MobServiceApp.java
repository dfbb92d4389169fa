package com.jaltatra.mobile.amp.runtime;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.wnd.AMEditContainer;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide state shared by all running apps: the main activity, the app threads (PB workers),
 * the windows apps share with each other and the Wi-Fi lock held while an app runs.
 */
public class MobServiceApp {
	/**
	 * Instance() is synchronized, so two threads cannot each create an instance.
	 */
	private static MobServiceApp mInstance = null;

	/**
	 * An app thread. A thread that waits for a reply (a JavaScript result) records the call id it
	 * waits for in lTag; a reply for that call or a later one is stored in strMsg and wakes it.
	 */
	private static class PBWorker {
		Thread thread;
		AppRuntimeService runtimeService;
		long lTag = 0;
		String strMsg = null;
		boolean bUnlocked = false;
	}

	private Activity mMainActivity = null;
	private long mMainThreadId = 0;
	/**
	 * This map is guarded by this object, while each worker's fields are guarded by the worker
	 * itself. A thread waiting on its worker therefore does not hold the map lock.
	 */
	private HashMap<Long, PBWorker> mPBWorkers = new HashMap<Long, PBWorker>();
	private HashMap<Integer, AMWindow> mSharedViews = new HashMap<Integer, AMWindow>();
	private ArrayList<AMEditContainer> mShareEditList = new ArrayList<AMEditContainer>();
	private AMWindow mAWSDesktopWindow = null;
	private WifiManager.WifiLock mWifiLock = null;

	public static synchronized MobServiceApp Instance() {
		if (mInstance == null)
			mInstance = new MobServiceApp();
		return mInstance;
	}

	/**
	 * Called by the main activity on the main thread.
	 */
	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
		mAWSDesktopWindow = null;
		// This is the Java thread id from Thread.getId, not the engine's native thread id.
		mMainThreadId = Thread.currentThread().getId();
	}

	public Activity getMainActivity() {
		return mMainActivity;
	}

	public long getMainThreadId() {
		return mMainThreadId;
	}

	public synchronized void InsertPBWorker(long threadId, Thread thread, AppRuntimeService appRS) {
		PBWorker worker = new PBWorker();
		worker.thread = thread;
		worker.runtimeService = appRS;
		mPBWorkers.put(threadId, worker);
	}

	public synchronized void RemovePBWorker(long threadId) {
		mPBWorkers.remove(threadId);
	}

	private synchronized PBWorker getPBWorker(long threadId) {
		return mPBWorkers.get(threadId);
	}

	/**
	 * Starts a call that the app thread will wait for with LockPBWorkerThread; lTag is the call id.
	 */
	public void SetPBWorkerLTag(long threadId, long lTag) {
		PBWorker worker = getPBWorker(threadId);
		if (worker != null) {
			synchronized (worker) {
				worker.lTag = lTag;
				// Clearing the message and flag starts a new wait. It must run before the reply
				// can arrive, or an earlier unlock would be wiped out.
				worker.strMsg = null;
				worker.bUnlocked = false;
			}
		}
	}

	/**
	 * The call id the thread waits for; an unknown thread waits for nothing, so no id reaches it.
	 */
	public long GetPBWorkerLTag(long threadId) {
		PBWorker worker = getPBWorker(threadId);
		if (worker == null)
			return Long.MAX_VALUE;
		synchronized (worker) {
			return worker.lTag;
		}
	}

	public void SetPBWorkerMsg(long threadId, String msg) {
		PBWorker worker = getPBWorker(threadId);
		if (worker != null) {
			synchronized (worker) {
				worker.strMsg = msg;
			}
		}
	}

	public void UnlockPBWorkerThread(long threadId) {
		PBWorker worker = getPBWorker(threadId);
		if (worker != null) {
			synchronized (worker) {
				worker.bUnlocked = true;
				worker.notifyAll();
			}
		}
	}

	/**
	 * Blocks the app thread threadId until UnlockPBWorkerThread, then returns the message set
	 * for it; null when the thread is not an app thread or is interrupted.
	 */
	public String LockPBWorkerThread(long threadId) {
		PBWorker worker = getPBWorker(threadId);
		if (worker == null)
			return null;
		synchronized (worker) {
			try {
				// bUnlocked is checked before each wait, so an unlock that comes first is not
				// lost, and a spurious wakeup waits again.
				while (!worker.bUnlocked)
					worker.wait();
			} catch (InterruptedException e) {
				return null;
			}
			// This is null when the thread was unlocked without a message being set.
			return worker.strMsg;
		}
	}

	/**
	 * Keeps Wi-Fi awake while an app runs; the lock counts, so each LockWifi needs an UnlockWifi.
	 */
	public synchronized void LockWifi() {
		if (mWifiLock == null) {
			WifiManager wifiMng = (WifiManager) mMainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiMng == null)
				return;
			// A WifiLock counts acquires by default, so it stays held until every acquire is
			// released.
			mWifiLock = wifiMng.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MobServiceApp");
		}
		mWifiLock.acquire();
	}

	public synchronized void UnlockWifi() {
		// Releasing a counted lock that is not held throws, so an extra UnlockWifi does nothing
		// instead.
		if (mWifiLock != null && mWifiLock.isHeld())
			mWifiLock.release();
	}

	public synchronized boolean RegisterSharedView(int WinHandle, AMWindow winObj) {
		// The first registration of a handle wins; a later one is refused and the first is kept.
		if (mSharedViews.containsKey(WinHandle))
			return false;
		mSharedViews.put(WinHandle, winObj);
		return true;
	}

	public synchronized void UnregisterSharedView(int WinHandle) {
		mSharedViews.remove(WinHandle);
	}

	public synchronized AMWindow GetShareViewObject(int WinHandle) {
		return mSharedViews.get(WinHandle);
	}

	/**
	 * The desktop of the app the activity started; its thread is the one the activity's messages
	 * go to. Every desktop made comes here: the first one after the activity is made is kept.
	 */
	public synchronized void SetAWSDesktopWindow(AMWindow winObj) {
		// Only setMainActivity clears this, so later desktops leave mThreadId unchanged.
		if (mAWSDesktopWindow != null)
			return;
		mAWSDesktopWindow = winObj;
		// This is the only place where JaltatraActivity.mThreadId becomes non-zero.
		JaltatraActivity.mThreadId = winObj.ThreadID;
	}

	public synchronized void removeFromShareEditList(AMEditContainer edit) {
		mShareEditList.remove(edit);
	}
}
