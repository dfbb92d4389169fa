/*
 * Tests AMWebView on Robolectric through the WebView it holds as child 0: URL, HTML and script
 * loading, history navigation, the JavaScript bridge named eon_android, and page events. Page
 * start, finish, error, prompt events and bridge callbacks are posted to the app thread named by
 * the view's thread tag, addressed to the parent container. PostedMessages.take reads them back
 * without blocking. setUp must call Init before the child WebView exists and set the tag before
 * events are fired.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction.Msg;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AMWebViewTest {
	/**
	 * Fixed thread id under which the engine shadow queues this view's messages.
	 */
	private static final long THREAD = 7101;
	private ContainerView parent;
	private AMWebView amWeb;
	private WebView web;
	private ShadowWebView sw;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ContainerView(act);
		amWeb = new AMWebView(act);
		amWeb.Init(act);
		amWeb.setTag(ContainerView.Tag_ThreadID, THREAD);
		parent.addView(amWeb);
		// Init creates the WebView and places it at child index 0; all shadow checks go through
		// it.
		web = (WebView) amWeb.getChildAt(0);
		sw = shadowOf(web);
	}

	private static void assertMsg(Msg m, int hWnd, int message, int wParam, String str) {
		assertEquals(hWnd, m.hWnd);
		assertEquals(message, m.message);
		assertEquals(wParam, m.wParam);
		assertEquals(str, m.str);
	}

	@Test
	public void loadsUrlsHtmlScriptAndNavigates() throws Exception {
		amWeb.setUrl("http://127.0.0.1/a.html");
		assertEquals("http://127.0.0.1/a.html", sw.getLastLoadedUrl());
		amWeb.setUrl("http://127.0.0.1/b.pdf");
		// A URL ending in .pdf is not loaded directly but wrapped in the Google Docs viewer URL
		// with embedded=true.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://127.0.0.1/b.pdf", sw.getLastLoadedUrl());
		amWeb.loadHtmlString("<p>hi</p>");
		// HTML strings go through loadDataWithBaseURL, so the data is checked there, not through
		// the last loaded URL.
		assertEquals("<p>hi</p>", sw.getLastLoadDataWithBaseURL().data);
		sw.pushEntryToHistory("http://127.0.0.1/a.html");
		sw.pushEntryToHistory("http://127.0.0.1/c.html");
		// Two history entries give a page to go back to; after goBack one entry is ahead, so going
		// forward is possible.
		assertTrue(amWeb.cangoback());
		amWeb.goback();
		assertEquals(1, sw.getGoBackInvocations());
		assertTrue(amWeb.cangoforward());
		amWeb.goforward();
		assertEquals(1, sw.getGoForwardInvocations());

		amWeb.runJavaScript("javascript:f(\"x\")");
		// The last script evaluated is the one clearing strResult to an empty string.
		assertEquals("javascript:strResult = \"\"", sw.getLastEvaluatedJavascript());
		// the page hands the script's result back through the eon_android object
		Object js = sw.getJavascriptInterface("eon_android");
		// The bridge object is reached by reflection, and setAccessible lets the call go through
		// even if its class is not public.
		Method m = js.getClass().getMethod("getJSResult", String.class);
		m.setAccessible(true);
		// The page reports the script result this way; the view stores it in strJSResult.
		m.invoke(js, "42");
		assertEquals("42", amWeb.strJSResult);
		Thread waiter = new Thread(amWeb::WaitForJSReturn); // the result came before the wait began
		// A daemon thread, so a WaitForJSReturn that never returns cannot keep the JVM alive after
		// the join times out.
		waiter.setDaemon(true);
		waiter.start();
		waiter.join(5000);
		// The waiter ended within 5 seconds, so a result that arrived before the wait began still
		// releases it.
		assertFalse(waiter.isAlive());
	}

	@Test
	public void pageEventsPromptAndCallbackReachTheTaggedThread() throws Exception {
		// Events are fired straight into the client the view registered, the same path a real page
		// load takes.
		WebViewClient client = sw.getWebViewClient();
		client.onPageStarted(web, "http://127.0.0.1/", null);
		assertTrue(amWeb.isLoading());
		client.onPageFinished(web, "http://127.0.0.1/");
		assertFalse(amWeb.isLoading());
		// The client records the error code and description and posts them.
		client.onReceivedError(web, -2, "host lookup", "http://127.0.0.1/");
		assertEquals(-2, amWeb.getLastErrorCode());
		assertEquals("host lookup", amWeb.getLastError());

		JsPromptResult result = new JsPromptResult(r -> { });
		// A prompt whose message starts with JaltatraEvent> is handled by the view, which returns
		// true so no dialog shows.
		assertTrue(sw.getWebChromeClient().onJsPrompt(web, "", "JaltatraEvent>clicked:ok", "", result));
		Object js = sw.getJavascriptInterface("eon_android");
		Method m = js.getClass().getMethod("callbackappeon", String.class);
		m.setAccessible(true);
		m.invoke(js, "evt");

		// Every message is addressed to the parent container's hashCode, not to the web view.
		int h = parent.hashCode();
		// take posts a marker message and drains the queue up to it, so it returns exactly what
		// was queued so far without waiting.
		List<Msg> posted = PostedMessages.take(THREAD);
		assertEquals(5, posted.size());
		assertMsg(posted.get(0), h, 66327, 0, null);
		assertMsg(posted.get(1), h, 66328, 0, null);
		assertMsg(posted.get(2), h, 66329, 0, null);
		// The prompt's text after the JaltatraEvent> prefix arrives as str, and wParam is 10, the
		// length of clicked:ok.
		assertMsg(posted.get(3), h, 66338, 10, "clicked:ok");
		// A bridge callback is queued with type js and message 0, carrying the callback's argument
		// as str.
		assertEquals("js", posted.get(4).type);
		assertMsg(posted.get(4), h, 0, 0, "evt");
	}

	@Test
	public void disabledTakesNoTouch() {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
		amWeb.setEnabled(false);
		// While disabled, the view takes the touch itself (dispatch returns true) and zoom support
		// is switched off.
		assertTrue(web.dispatchTouchEvent(down));
		assertFalse(web.getSettings().supportZoom());
		amWeb.setEnabled(true);
		// Re-enabled, the touch passes on unhandled and zoom support is back.
		assertFalse(web.dispatchTouchEvent(down));
		assertTrue(web.getSettings().supportZoom());
	}
}
