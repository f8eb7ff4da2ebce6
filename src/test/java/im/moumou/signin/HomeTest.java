/*
 * Signs Alice in against MouMouServer, builds HomeActivity and checks it in three steps. Each tab
 * click must show its activity, MESSAGE_COUNT broadcasts must set or hide a tab's badge, and a new
 * intent's index and startLikeMe extras must pick the tab, with startLikeMe also starting
 * GreetUserListActivity. The count helper sends the broadcast and idles the main looper so the
 * receiver has run before the badge is read.
 */
package im.moumou.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.activity.DateActivity;
import im.moumou.activity.FeedActivity;
import im.moumou.activity.GreetUserListActivity;
import im.moumou.activity.HomeActivity;
import im.moumou.activity.StateActivity;
import im.moumou.activity.UserProfileActivity;

import moumou.server.MouMouServer;
import moumou.server.Store.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J5: Home's four tabs, their badges, and the intents that pick a tab.
 */
public class HomeTest extends SignInCase {

	/**
	 * The broadcast is delivered when the main looper is idled, so the badge can be read as soon
	 * as this returns; index names the tab and count the number shown.
	 */
	private static void count(HomeActivity home, int index, int count) {
		home.sendBroadcast(new Intent("com.moumou.action.MESSAGE_COUNT").putExtra("index", index).putExtra("count", count));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTabsBadgesAndIntents() {
		MouMouServer.addUser("sina_weibo", "1001", "Alice", 1);
		User user = MouMouServer.user(signIn(ALICE));
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// Home's start must reach the server, setting user.lastOpen, before the tabs are clicked.
		idleUntil(() -> user.lastOpen != null);

		Class<?>[] tabs = { DateActivity.class, StateActivity.class, FeedActivity.class, UserProfileActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			home.getTabWidget().getChildTabViewAt(i).performClick();
			assertEquals(tabs[i], home.getLocalActivityManager().getCurrentActivity().getClass());
		}

		View badge = home.getTabWidget().getChildTabViewAt(0).findViewById(R.id.badge);
		count(home, 0, 3);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", ((TextView) badge.findViewById(R.id.number)).getText().toString());
		// A count of 0 hides the badge instead of showing "0".
		count(home, 0, 0);
		assertEquals(View.GONE, badge.getVisibility());
		// the chat tab counts the unread messages itself: none here, whatever the broadcast says
		count(home, 2, 5);
		assertEquals(View.GONE, home.getTabWidget().getChildTabViewAt(2).findViewById(R.id.badge).getVisibility());

		// Drains every activity start recorded so far, so the started() checks below see only what
		// the new intents start.
		while (started() != null) {
		}
		controller.newIntent(new Intent(home, HomeActivity.class).putExtra("index", 1));
		assertEquals(1, home.getTabHost().getCurrentTab());
		// An index alone switches the tab and starts no activity.
		assertNull(started());
		controller.newIntent(new Intent(home, HomeActivity.class).putExtra("index", 2).putExtra("startLikeMe", true));
		assertEquals(FeedActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(GreetUserListActivity.class.getName(), started());
	}
}
