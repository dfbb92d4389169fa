package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.engine.ShadowNDKAppFunction.Msg;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AMDesktopViewTest {
	private static final long THREAD = 7301;

	@Test
	public void posts1335WhenTheStatusBarHidesOrShows() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		MobServiceApp.Instance().setMainActivity(act);
		JaltatraActivity.mThreadId = THREAD;
		AMDesktopView.screenWidth = 0;
		AMDesktopView.statusBarHide = false;
		Point real = new Point();
		act.getWindowManager().getDefaultDisplay().getRealSize(real);
		View decor = act.getWindow().getDecorView();
		AMDesktopView desktop = new AMDesktopView(act);

		decor.layout(0, 0, real.x, real.y);
		desktop.layout(0, 0, 100, 100);
		assertTrue(AMDesktopView.statusBarHide);
		desktop.layout(0, 0, 100, 101);
		decor.layout(0, 0, real.x, real.y - 48);
		desktop.layout(0, 0, 100, 102);
		assertFalse(AMDesktopView.statusBarHide);
		desktop.layout(0, 0, 100, 103);

		JaltatraActivity.mThreadId = 0;
		List<Msg> posted = PostedMessages.take(THREAD);
		assertEquals(2, posted.size());
		for (Msg m : posted) {
			assertEquals(0, m.hWnd);
			assertEquals(1335, m.message);
		}
	}
}
