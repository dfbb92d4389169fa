package com.jaltatra.mobile.amp.runtime;

import static org.junit.Assert.*;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppRuntimeServiceTest {
	private ActivityController<JaltatraActivity> controller;

	@After
	public void quitApp() {
		controller.pause().stop().destroy();
	}

	@Test
	public void anAppSharesItsDesktopWithAnotherThroughMobServiceApp() throws Exception {
		controller = AppStarter.start();
		AppRuntimeService owner = new AppRuntimeService();
		owner.Init(controller.get());
		int[] handle = new int[1];
		Thread app = new Thread(() -> handle[0] = owner.CreateDesktopWindow());
		app.start();
		assertTrue(AppStarter.until(() -> !app.isAlive()));
		AMWindow desktop = owner.GetWindow(handle[0]);
		assertTrue(desktop.IsDesktopView);
		assertEquals(handle[0], desktop.view.hashCode());

		assertTrue(owner.RegisterShareWindow(handle[0]));
		assertSame(desktop, MobServiceApp.Instance().GetShareViewObject(handle[0]));

		AppRuntimeService other = new AppRuntimeService();
		other.Init(controller.get());
		assertNull(other.GetWindow(handle[0]));
		assertTrue(other.AttachShareWindow(handle[0]));
		assertSame(desktop, other.GetWindow(handle[0]));
		assertFalse("attached already", other.AttachShareWindow(handle[0]));

		other.DetachShareWindow(handle[0]);
		assertNull(other.GetWindow(handle[0]));
		assertSame(desktop, owner.GetWindow(handle[0]));

		owner.UnregisterShareWindow(handle[0]);
		assertFalse(other.AttachShareWindow(handle[0]));
	}
}
