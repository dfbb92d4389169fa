/*
 * Lays out the app's desktop view under a decor view sized first to the full display and then 48
 * px shorter. It checks that AMDesktopView.statusBarHide follows the decor height and that each
 * switch posts one message 1335 with hWnd 0. Static fields are reset before the layouts, and
 * mThreadId is restored afterwards so that only the desktop's posts land in the queue for THREAD.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction.Msg;
import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AMDesktopViewTest {
	private static final long THREAD = 7301;

	@Test
	public void theAppsDesktopPosts1335WhenTheStatusBarHidesOrShows() throws Exception {
		ActivityController<JaltatraActivity> controller = AppStarter.start();
		JaltatraActivity act = controller.get();
		// The container with view id 255 holds the desktop as its first child.
		AMDesktopView desktop = (AMDesktopView) ((ContainerView) act.findViewById(255)).getChildAt(0);
		long app = JaltatraActivity.mThreadId;
		// what the desktop posts goes to a thread whose queue this test reads
		JaltatraActivity.mThreadId = THREAD;
		// These are statics and could keep values from earlier layouts, so they are reset to a
		// known start.
		AMDesktopView.screenWidth = 0;
		AMDesktopView.statusBarHide = false;
		Point real = new Point();
		act.getWindowManager().getDefaultDisplay().getRealSize(real);
		View decor = act.getWindow().getDecorView();

		// A decor as tall as the display means the status bar is hidden; at 48 px shorter, it is
		// shown.
		decor.layout(0, 0, real.x, real.y);
		desktop.layout(0, 0, 100, 100);
		assertTrue(AMDesktopView.statusBarHide);
		// Every desktop layout uses a new height, so the bounds change each time. Only the two
		// layouts that follow a decor change switch statusBarHide, which accounts for the two
		// messages expected.
		desktop.layout(0, 0, 100, 101);
		decor.layout(0, 0, real.x, real.y - 48);
		desktop.layout(0, 0, 100, 102);
		assertFalse(AMDesktopView.statusBarHide);
		desktop.layout(0, 0, 100, 103);

		// Restored before teardown, so anything posted while the activity is destroyed goes to the
		// app's thread and not to THREAD.
		JaltatraActivity.mThreadId = app;
		controller.pause().stop().destroy();
		List<Msg> posted = PostedMessages.take(THREAD);
		assertEquals(2, posted.size());
		for (Msg m : posted) {
			assertEquals(0, m.hWnd);
			assertEquals(1335, m.message);
		}
	}
}
