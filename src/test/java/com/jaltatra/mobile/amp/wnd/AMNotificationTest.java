/*
 * Tests AMNotification end to end on Robolectric: posting notifications with default or given
 * title and icon, opening the app from a notification, and cancelling them one by one or all at
 * once. The returned id is the key for both the shadow lookup and deleteNotification. Clicking is
 * simulated by sending the content PendingIntent and running the main looper, after which the
 * started activity can be read from the application shadow.
 */
package com.jaltatra.mobile.amp.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jaltatra.mobile.amp.AppStarter;
import com.jaltatra.mobile.amp.JaltatraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AMNotificationTest {
	@Test
	public void showsWithTheAppIconClickReachesTheActivityAndDeletesCancel() throws Exception {
		JaltatraActivity act = AppStarter.start().get();
		ShadowNotificationManager snm = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE));
		AMNotification notifier = new AMNotification(act);

		// An empty title and icon 0 both fall back to defaults: the title checked next and the
		// app's own icon.
		int id = notifier.showNotification("", "Order shipped", 0);
		Notification n = snm.getNotification(id);
		assertEquals("Jaltatra Mobile", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Order shipped", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(act.getApplicationIcon(), n.getSmallIcon().getResId());
		// A non-empty title and a non-zero icon are used as given.
		int id2 = notifier.showNotification("Sales", "Q3", android.R.drawable.ic_dialog_info);
		assertEquals("Sales", snm.getNotification(id2).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(android.R.drawable.ic_dialog_info, snm.getNotification(id2).getSmallIcon().getResId());

		// Sending the content intent does what a tap would do; the main looper must then run so
		// the activity start is recorded.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(act.getApplication()).getNextStartedActivity();
		assertEquals(JaltatraActivity.class.getName(), started.getComponent().getClassName());
		// The intent targets JaltatraActivity and carries REORDER_TO_FRONT, so an existing
		// instance is brought forward instead of a new one opening on top.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		// deleteNotification returns 1 when the id is known and -1 for an id already cancelled.
		assertEquals(1, notifier.deleteNotification(id));
		assertNull(snm.getNotification(id));
		assertEquals(-1, notifier.deleteNotification(id));
		notifier.deleteAllNotification();
		// The shadow manager is empty afterwards, so deleteAllNotification also removed the second
		// notification.
		assertEquals(0, snm.size());
	}
}
