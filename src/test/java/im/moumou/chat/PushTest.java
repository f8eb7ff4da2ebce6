/*
 * Checks the push path: signing in leads to a bind, whose ids the server must hold, without
 * starting the chat service. Each push broadcast posts notification 0, and push() returns the
 * intent saved in its PendingIntent. With no task in front, a "liked" push carries startLikeMe, so
 * Home opens its like-me list; once inFront makes Home the top task, the same push only broadcasts
 * a list update, as "matched" does for the feed. A notification-click broadcast must start Home in
 * a new task.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import im.moumou.Config;
import im.moumou.activity.GreetUserListActivity;
import im.moumou.activity.HomeActivity;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J19: Baidu push. The bind result (sent by the push stand-in at sign-in) gives the server the
 * push ids; pushes post a notification that opens Home; a notification click opens Home.
 */
public class PushTest extends ChatTest {

	@Test
	public void bindSendsTokenAndPushesOpenHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// signIn only; this test never starts the chat service.
		me = signIn(ANN);
		// This setting turns true once the bind result has been handled.
		idleUntil(() -> Config.getInstance().getGlobalBoolean("setting_baidu_push_binded"));
		// The server stored a non-empty channel id for me.
		assertTrue(MouMouServer.user(me).push.getString("channel_id").length() > 0);

		// A "message" push opens Home on tab 2, and its notification carries the push's title and
		// description.
		Intent open = push("message", "Bob", "hi");
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("index", -1));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hi", n.extras.getString(Notification.EXTRA_TEXT));

		open = push("liked", "Carl", "likes you");
		assertEquals(2, open.getIntExtra("index", -1));
		assertTrue(open.getBooleanExtra("startLikeMe", false));
		// Home is built from the notification's intent, as a tap would do with no Home running.
		HomeActivity tapped = Robolectric.buildActivity(HomeActivity.class, open).setup().get(); // no Home running
		assertEquals(2, tapped.getTabHost().getCurrentTab());
		// startLikeMe makes Home start GreetUserListActivity on its own.
		assertEquals(GreetUserListActivity.class.getName(), shadowOf((Activity) tapped).getNextStartedActivity().getComponent().getClassName());

		inFront(app);
		// Cleared so broadcast() sees only what the next pushes send.
		shadowOf(app).clearBroadcastIntents();
		open = push("liked", "Carl", "likes you");
		// With the app in front, the same push carries no startLikeMe and updates the unmatch list
		// by broadcast instead.
		assertFalse(open.getBooleanExtra("startLikeMe", false));
		assertTrue(broadcast(app, "com.moumou.action.UPDATE_UNMATCH_LIST"));
		open = push("matched", "Dan", "a match");
		assertEquals(2, open.getIntExtra("index", -1));
		assertTrue(broadcast(app, "com.moumou.action.UPDATE_FEED_LIST"));

		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK"));
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The new-task flag is needed because the start comes from a receiver, not from an
		// activity.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** Broadcasts a push message as the push service does; returns the intent its notification opens. */
	private static Intent push(String cmd, String title, String description) {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications are cancelled first, so notification 0 found below can only come from
		// this push.
		nm.cancelAll();
		// The JSON is built by concatenation, so a title or description holding a quote would
		// break it.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"title\":\"" + title + "\",\"description\":\"" + description + "\",\"custom_content\":{\"cmd\":\"" + cmd + "\"}}"));
		idleUntil(() -> shadowOf(nm).getNotification(0) != null);
		// The saved intent of the notification's PendingIntent, that is the intent a tap would
		// send.
		return shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
	}

	/** This app's task is the front one. */
	private static void inFront(Context app) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HomeActivity.class);
		// setTasks replaces the task list with this single task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private static boolean broadcast(Application app, String action) {
		// Scans every broadcast recorded since the last clearBroadcastIntents.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}
}
