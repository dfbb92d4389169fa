/*
 * Tests two parts of the runtime under Robolectric. The first test covers how ContainerView hands
 * over painted DCs across threads. The second covers how AppRuntimeService shares a desktop window
 * between two service instances through the MobServiceApp registry. The first test builds DCs
 * around chosen bitmaps so it can see when a replaced bitmap is recycled. The second creates a
 * desktop on an app thread and then registers, attaches, detaches and unregisters it in that
 * order.
 */
package com.jaltatra.mobile.amp.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.gdi.BitmapEx;
import com.jaltatra.mobile.amp.gdi.DC;
import com.jaltatra.mobile.amp.gdi.MemBitmap;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppRuntimeServiceTest {
	private ActivityController<JaltatraActivity> controller;

	@After
	public void quitApp() {
		// Only the desktop-sharing test starts the app, so controller may be null.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** A window DC whose bitmap is b. */
	private static DC dc(Bitmap b) throws Exception {
		MemBitmap bmp = new MemBitmap(4, 4, 0);
		// The MemBitmap's bitmap is swapped by reflection so the test holds the very Bitmap and
		// can check isRecycled on it.
		Field f = BitmapEx.class.getDeclaredField("mBitmap");
		f.setAccessible(true);
		f.set(bmp, b);
		return new DC(null, bmp, 0, 1f);
	}

	@Test
	public void aPaintFromTheAppThreadDuringOnDrawRecyclesTheDrawnDcOnlyAfterTheDraw() throws Exception {
		ContainerView view = new ContainerView(RuntimeEnvironment.getApplication());
		Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Makes shown the DC that the next onDraw draws.
		view.PaintView(dc(shown));
		DC next = dc(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		boolean[] recycledMidDraw = new boolean[1];
		// save() marks the point where drawing has started, so overriding it lets another thread
		// paint in the middle of the draw.
		view.onDraw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) {
			@Override
			public int save() {
				// the DC's draw has begun; the app thread hands the view its next DC
				Thread app = new Thread(() -> view.PaintView(next));
				app.start();
				try {
					// The timeout keeps a PaintView that waits for the draw to end from hanging
					// the test.
					app.join(5000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				// Sampled while onDraw is still running, so the old bitmap must still be intact
				// here.
				recycledMidDraw[0] = shown.isRecycled();
				return super.save();
			}
		});
		assertFalse(recycledMidDraw[0]);
		// Running the main looper's pending tasks lets the deferred recycle happen once the draw
		// is over.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isRecycled());
	}

	@Test
	public void anAppSharesItsDesktopWithAnotherThroughMobServiceApp() throws Exception {
		controller = AppStarter.start();
		AppRuntimeService owner = new AppRuntimeService();
		owner.Init(controller.get());
		int[] handle = new int[1];
		// CreateDesktopWindow runs on an app thread, and the test polls for that thread to finish.
		Thread app = new Thread(() -> handle[0] = owner.CreateDesktopWindow());
		app.start();
		assertTrue(AppStarter.until(() -> !app.isAlive()));
		AMWindow desktop = owner.GetWindow(handle[0]);
		assertTrue(desktop.IsDesktopView);
		// A window's handle is its view's hashCode.
		assertEquals(handle[0], desktop.view.hashCode());

		assertTrue(owner.RegisterShareWindow(handle[0]));
		// Registering publishes the window in the process-wide MobServiceApp under its handle.
		assertSame(desktop, MobServiceApp.Instance().GetShareViewObject(handle[0]));

		AppRuntimeService other = new AppRuntimeService();
		other.Init(controller.get());
		// A second service cannot see the window until it attaches.
		assertNull(other.GetWindow(handle[0]));
		assertTrue(other.AttachShareWindow(handle[0]));
		assertSame(desktop, other.GetWindow(handle[0]));
		assertFalse("attached already", other.AttachShareWindow(handle[0]));

		other.DetachShareWindow(handle[0]);
		assertNull(other.GetWindow(handle[0]));
		// Detaching from the other service leaves the owner's window in place.
		assertSame(desktop, owner.GetWindow(handle[0]));

		owner.UnregisterShareWindow(handle[0]);
		// Once the window is unregistered, its handle can no longer be attached.
		assertFalse(other.AttachShareWindow(handle[0]));
	}
}
