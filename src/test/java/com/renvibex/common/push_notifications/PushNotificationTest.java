/*
 * Follows a push notification end to end: a GCM broadcast goes to Receiver, which passes it on
 * with startWakefulService to PushNotificationConsumer, and the test then runs that service itself
 * and reads the NotificationManager. A "notify" method is expected to post one notification with
 * title, text, icon, vibration, auto-cancel and a tap that opens GenericWebViewActivity on the
 * click URL. Any other method is expected to post nothing.
 */
package com.renvibex.common.push_notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renvibex.common.R;
import com.renvibex.common.webview.GenericWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/* Sends the GCM broadcast and runs the service that Receiver handed it to. */
	private NotificationManager push(String method) {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("method", method).putExtra("title", "New call").putExtra("message", "A call waits for review")
				.putExtra("click_url", "https://app.example/app/calls.cfm?id=9");
		app.sendBroadcast(gcm);
		// Broadcasts are delivered on the main looper, so it must be idled before the service that
		// Receiver started can be read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent handed_on = shadowOf(app).getNextStartedService();
		assertEquals(PushNotificationConsumer.class.getName(), handed_on.getComponent().getClassName());
		// The wake lock taken by startWakefulService must be held while the intent waits and
		// released once the consumer has handled it, which is checked right after onHandleIntent.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		PushNotificationConsumer consumer = Robolectric.buildService(PushNotificationConsumer.class, handed_on).create().get();
		consumer.onHandleIntent(handed_on);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void a_notify_push_posts_a_notification_that_opens_its_page() {
		// The notification is looked up under the id R.string.app_name, so the consumer is
		// expected to post it with that id.
		Notification notification = shadowOf(push("notify")).getNotification(R.string.app_name);

		assertEquals("New call", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A call waits for review", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.push, notification.getSmallIcon().getResId());
		assertNotNull(notification.vibrate);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GenericWebViewActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://app.example/app/calls.cfm?id=9", tap.getStringExtra("url_to_load"));
	}

	@Test
	public void another_method_posts_nothing() {
		assertEquals(0, shadowOf(push("sync")).size());
	}
}
