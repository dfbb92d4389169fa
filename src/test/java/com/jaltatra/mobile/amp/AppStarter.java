package com.jaltatra.mobile.amp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatra.mobile.amp.runtime.AppAWSService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the main looper for tests whose work crosses to other threads, and starts the app.
 */
public final class AppStarter {
	/** Lets the main looper run until cond holds or 10 s have passed; returns cond. */
	public static boolean until(BooleanSupplier cond) throws InterruptedException {
		// Idling the main looper runs the UI work posted by other threads; the sleep lets those
		// threads move on. The limit is 10000 ms.
		for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		// This is checked again so a condition that became true during the last pass still counts.
		return cond.getAsBoolean();
	}

	/** Starts JaltatraActivity and waits until the app thread has made its desktop. */
	public static ActivityController<JaltatraActivity> start() throws InterruptedException {
		// This is reset so a value left by an earlier test cannot end the wait at once.
		JaltatraActivity.mThreadId = 0;
		ActivityController<JaltatraActivity> controller = Robolectric.buildActivity(JaltatraActivity.class).setup();
		if (!until(() -> JaltatraActivity.mThreadId != 0))
			throw new AssertionError("the app made no desktop");
		return controller;
	}

	/** Starts an app under url from an engine thread, as the engine does; returns its desktop handle. */
	public static int createApp(String url) throws InterruptedException {
		int[] handle = new int[1];
		// CreateApp runs on its own thread because its UI work is posted to the main looper, which
		// only runs while until idles it here.
		Thread engine = new Thread(() -> handle[0] = new AppAWSService().CreateApp(url, 0));
		engine.start();
		if (!until(() -> !engine.isAlive()))
			throw new AssertionError("the app made no desktop");
		return handle[0];
	}
}
