/*
 * Robolectric tests that start JaltatraActivity through AppStarter and check the view tree, the
 * app thread and the prompt bridge between the web view and waiting app threads. Each test keeps
 * its controller in a field so quitApp can tear the activity down afterwards; a test that ends the
 * activity itself sets the field to null. Bridge tests register a worker thread that blocks until
 * a prompt answers its call, and build prompt messages whose numbers give the lengths of the
 * fields packed into the value.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction;
import com.jaltatra.mobile.amp.engine.ShadowSysMiscUtils;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JaltatraActivityTest {
	private ActivityController<JaltatraActivity> controller;

	@After
	public void quitApp() throws InterruptedException {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private static Thread thread(long id) {
		// Scans every live thread, since the test holds only the id the app recorded; null once
		// that thread has ended.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getId() == id)
				return t;
		return null;
	}

	@Test
	public void startShowsTheAppDesktopUnderMainViewAndQuitEndsTheAppThread() throws Exception {
		controller = AppStarter.start();
		JaltatraActivity activity = controller.get();
		assertSame(activity, MobServiceApp.Instance().getMainActivity());
		assertTrue(new File(ShadowSysMiscUtils.GetAppDataDir(), "aws.xml").exists());
		assertTrue(new File(ShadowSysMiscUtils.GetCaFilePath()).exists());

		ContainerView main = activity.findViewById(255);
		assertSame(main, activity.findViewById(activity.getIdByName("MainView")));
		ContainerView desktop = (ContainerView) main.getChildAt(0);
		assertTrue(desktop.IsDesktop);
		// Compared as strings, so the tag matches whether it is boxed as a Long or an Integer.
		assertEquals(String.valueOf(JaltatraActivity.mThreadId), String.valueOf(desktop.getTag(ContainerView.Tag_ThreadID)));

		Thread app = thread(JaltatraActivity.mThreadId);
		assertNotNull(app);
		controller.pause().stop().destroy();
		controller = null;
		assertTrue(AppStarter.until(() -> !app.isAlive()));
	}

	@Test
	public void aSecondAppLeavesTheActivityTheThreadOfItsOwnApp() throws Exception {
		controller = AppStarter.start();
		long own = JaltatraActivity.mThreadId;
		AppStarter.createApp("file:///apps/second.aws");
		// Starting another app must not replace the thread id the activity keeps for its own app.
		assertEquals(own, JaltatraActivity.mThreadId);
		new AppAWSService().ReleaseApp("file:///apps/second.aws");
	}

	@Test
	public void mainViewAndTheDesktopTakeTheSizeOfTheWindow() throws Exception {
		controller = AppStarter.start();
		ContainerView main = controller.get().findViewById(255);
		View root = (View) main.getParent();
		assertEquals(root.getWidth(), main.getMeasuredWidth());
		assertEquals(root.getHeight(), main.getMeasuredHeight());
		assertEquals(root.getHeight(), main.getChildAt(0).getMeasuredHeight());
	}

	@Test
	public void newIntentBringsTheAppDesktopBackToTheFront() throws Exception {
		controller = AppStarter.start();
		JaltatraActivity activity = controller.get();
		ContainerView main = activity.findViewById(255);
		ContainerView desktop = (ContainerView) main.getChildAt(0);
		main.addView(new ContainerView(activity));
		assertNotSame(desktop, main.getChildAt(main.getChildCount() - 1));

		// newIntent is sent again on each poll until the desktop is the last, topmost child or 10
		// s pass.
		assertTrue(AppStarter.until(() -> {
			controller.newIntent(new Intent(activity, JaltatraActivity.class));
			return main.getChildAt(main.getChildCount() - 1) == desktop;
		}));
	}

	private static String prompt(WebChromeClient client, WebView view, String message, String value) {
		String[] answer = new String[1];
		// The lambda takes the place of the result receiver and records the string the client
		// confirms with.
		JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		assertTrue(client.onJsPrompt(view, "file:///", message, value, result));
		return answer[0];
	}

	private WebView webView;
	private WebChromeClient client;

	private void startBridge() throws InterruptedException {
		controller = AppStarter.start();
		webView = (WebView) controller.get().getCordovaWebViewEngine().getView();
		client = shadowOf(webView).getWebChromeClient();
	}

	/** An app thread waiting for the reply to call 7. */
	private static Thread waitingWorker(String[] got) {
		Thread worker = new Thread(() -> got[0] = MobServiceApp.Instance().LockPBWorkerThread(Thread.currentThread().getId()));
		// Registered with tag 7 before start, so the worker is known before it blocks in
		// LockPBWorkerThread and only a reply tagged 7 wakes it.
		MobServiceApp.Instance().InsertPBWorker(worker.getId(), worker, null);
		MobServiceApp.Instance().SetPBWorkerLTag(worker.getId(), 7);
		worker.start();
		return worker;
	}

	@Test
	public void promptPopsQueuedMessagesInOrder() throws Exception {
		startBridge();
		controller.get().getJaltatraJSApiObject().PushMessage("first");
		controller.get().getJaltatraJSApiObject().PushMessage("second");
		assertEquals("first", prompt(client, webView, "Jaltatra$CordovaPlugin$:<msg", "<"));
		assertEquals("second", prompt(client, webView, "Jaltatra$CordovaPlugin$:<msg", "<"));
		assertEquals("", prompt(client, webView, "Jaltatra$CordovaPlugin$:<msg", "<"));
	}

	@Test
	public void returnedValueOfTheAwaitedCallUnblocksTheAppThread() throws Exception {
		startBridge();
		String[] got = new String[1];
		Thread worker = waitingWorker(got);
		// The key is the worker's thread id and a call number; ".1.5" gives the lengths of the two
		// fields after the key, so "6stale" splits into tag "6" and value "stale".
		String key = worker.getId() + ".2";

		// Tag 6 differs from the worker's 7, so the reply gets an empty answer but wakes nobody.
		assertEquals("", prompt(client, webView, "Jaltatra$EXECJSWITHRETURN$:" + key.length() + ".1.5", key + "6stale"));
		worker.join(300);
		assertTrue("a reply to an older call wakes nobody", worker.isAlive());

		prompt(client, webView, "Jaltatra$EXECJSWITHRETURN$:" + key.length() + ".1.5", key + "7hello");
		worker.join(5000);
		assertEquals("hello", got[0]);
	}

	@Test
	public void pluginCallbackGoesToTheEngineByNameOrUnblocksTheCaller() throws Exception {
		startBridge();
		String[] got = new String[1];
		Thread worker = waitingWorker(got);
		String key = worker.getId() + ".3";

		// ".5.1.4" splits "onTap7data" after the key into "onTap", "7" and "data"; a non-empty
		// name sends a pbevent carrying call number 3 to the engine instead of waking the worker.
		assertEquals("", prompt(client, webView, "Jaltatra$CordovaPlugin$:" + key.length() + ".5.1.4", key + "onTap7data"));
		ShadowNDKAppFunction.Msg event = ShadowNDKAppFunction.GetMessage(worker.getId());
		assertEquals("pbevent", event.type);
		assertEquals(3, event.wParam);
		assertEquals("onTap", event.str);
		assertEquals("data", event.arg);
		assertTrue(worker.isAlive());

		// A name of length 0 makes the same call a reply: tag 7 matches, so the worker returns
		// "done".
		prompt(client, webView, "Jaltatra$CordovaPlugin$:" + key.length() + ".0.1.4", key + "7done");
		worker.join(5000);
		assertEquals("done", got[0]);
	}
}
