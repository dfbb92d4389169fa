/*
 * Tests how the runtime services create desktop windows in the activity's main container through
 * app threads, and how touches on a desktop are posted to its thread or move a drag bitmap. Window
 * creation must run on a non-UI thread while the test pumps the main looper, which onAppThread
 * does. Messages are read on a separate executor with a timeout. Window handles returned to the
 * app thread are the hashCodes of children of the main container, which child resolves. tearDown
 * posts a quit message to each child's thread so those threads end.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowActionProviderTest {
	private JaltatraActivity activity;
	private ContainerView mainView;
	/**
	 * Declared but not read by the tests shown.
	 */
	private final List<Long> appThreads = new ArrayList<Long>();
	/**
	 * One reader thread for blocking GetMessage calls, shut down in tearDown.
	 */
	private final ExecutorService reader = Executors.newSingleThreadExecutor();

	@Before
	public void setUp() throws Exception {
		activity = AppStarter.start().get();
		// The main container has view id 255; desktop windows are added to it.
		mainView = activity.findViewById(255);
	}

	@After
	public void tearDown() throws Exception {
		// Each child tagged with a thread id has its own app thread waiting on messages; the quit
		// message lets it end.
		for (int i = 0; i < mainView.getChildCount(); i++) {
			Object tid = mainView.getChildAt(i).getTag(ContainerView.Tag_ThreadID);
			if (tid != null)
				NDKAppFunction.JavaPostThreadMessage((Long) tid, 0, ShadowNDKAppFunction.WM_QUIT, 0, 0, 0, 0);
		}
		// Interrupts a reader still blocked after a timed-out read.
		reader.shutdownNow();
	}

	/** Runs work on an app thread while the UI thread serves it; returns what it returned. */
	private int onAppThread(final Callable<Integer> work) throws Exception {
		// A one-element array carries the result out of the anonymous thread.
		final int[] ret = { 0 };
		Thread t = new Thread() {
			public void run() {
				try {
					ret[0] = work.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		t.start();
		// Work posted to the UI thread runs only when the main looper is idled, so the loop idles
		// 10 ms of looper time and waits briefly, up to 500 rounds.
		for (int i = 0; i < 500 && t.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			t.join(5);
		}
		// A thread still running after the loop fails the test instead of leaving it hung.
		assertFalse("app thread did not finish", t.isAlive());
		return ret[0];
	}

	private ContainerView child(int handle) {
		// Handles are matched against each child's hashCode; null means no such window.
		for (int i = 0; i < mainView.getChildCount(); i++)
			if (mainView.getChildAt(i).hashCode() == handle)
				return (ContainerView) mainView.getChildAt(i);
		return null;
	}

	/** A desktop window made by the runtime service on an app thread that nothing else serves. */
	private ContainerView desktop(final AppRuntimeService rs) throws Exception {
		// Init must come before CreateDesktopWindow.
		rs.Init(activity);
		ContainerView desktop = child(onAppThread(new Callable<Integer>() {
			public Integer call() {
				return rs.CreateDesktopWindow();
			}
		}));
		assertNotNull(desktop);
		return desktop;
	}

	private ShadowNDKAppFunction.Msg nextMessage(final long threadId) throws Exception {
		// GetMessage blocks, so it runs on the reader with a 5-second limit and a missing message
		// fails as a timeout.
		return reader.submit(new Callable<ShadowNDKAppFunction.Msg>() {
			public ShadowNDKAppFunction.Msg call() throws Exception {
				return ShadowNDKAppFunction.GetMessage(threadId);
			}
		}).get(5, TimeUnit.SECONDS);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same, so each event stands alone.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatch has returned.
		e.recycle();
	}

	@Test
	public void createAppGetsTheDesktopHandleThroughWindowAction7() throws Exception {
		int handle = onAppThread(new Callable<Integer>() {
			public Integer call() {
				return new AppAWSService().CreateApp("", 0);
			}
		});
		// A zero handle would mean no desktop was made; the handle must also name a child of the
		// main container.
		assertNotEquals(0, handle);
		ContainerView desktop = child(handle);
		assertNotNull(desktop);
		// The desktop carries the thread id its messages go to.
		assertNotNull(desktop.getTag(ContainerView.Tag_ThreadID));
	}

	@Test
	public void touchOnTheDesktopPostsMouseMessagesToItsThread() throws Exception {
		ContainerView desktop = desktop(new AppRuntimeService());
		long tid = (Long) desktop.getTag(ContainerView.Tag_ThreadID);
		// Down, move, up in that order; each posts one message to the desktop's thread.
		touch(desktop, MotionEvent.ACTION_DOWN, 30, 40);
		touch(desktop, MotionEvent.ACTION_MOVE, 35, 41);
		touch(desktop, MotionEvent.ACTION_UP, 36, 42);
		// Rows are message id, wParam, x, y; wParam is 1 while the touch is down and 0 on release.
		int[][] expected = { { 0x201, 1, 30, 40 }, { 0x200, 1, 35, 41 }, { 0x202, 0, 36, 42 } };
		for (int[] e : expected) {
			ShadowNDKAppFunction.Msg m = nextMessage(tid);
			assertEquals(desktop.hashCode(), m.hWnd);
			assertEquals(e[0], m.message);
			assertEquals(e[1], m.wParam);
			// lParam packs y in the upper 16 bits and x in the lower: (40 << 16) | 30 = 2621470.
			assertEquals((e[3] << 16) | e[2], m.lParam);
		}
	}

	@Test
	public void dragBitmapIsShownOverTheDesktopAndFollowsTheTouch() throws Exception {
		AppRuntimeService rs = new AppRuntimeService();
		ContainerView desktop = desktop(rs);
		int[] loc = new int[2];
		desktop.getLocationOnScreen(loc);
		touch(desktop, MotionEvent.ACTION_DOWN, 30, 40);
		// Touch-down before this call gives the drag image its starting point.
		rs.SetDragBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		// Showing the image is posted to the main looper, which must run before the cursor is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		View top = desktop.getChildAt(desktop.getChildCount() - 1);
		// The cursor is added as the topmost child of the desktop.
		assertSame(AMCursorView.class, top.getClass());
		assertEquals(View.VISIBLE, top.getVisibility());
		ContainerView.LayoutParams lp = (ContainerView.LayoutParams) top.getLayoutParams();
		assertEquals(20, lp.width);
		// Placement is the touch point minus the desktop's screen position.
		assertEquals(30 - loc[0], lp.x);
		assertEquals(40 - loc[1], lp.y);
		// A move updates the same layout params object in place.
		touch(desktop, MotionEvent.ACTION_MOVE, 80, 90);
		assertEquals(80 - loc[0], lp.x);
		assertEquals(90 - loc[1], lp.y);
		touch(desktop, MotionEvent.ACTION_UP, 80, 90);
		// Lifting the touch hides the drag image but leaves it attached.
		assertEquals(View.INVISIBLE, top.getVisibility());
	}
}
