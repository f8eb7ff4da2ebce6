/*
 * Tests the State tab of Home, whose rows and badge come from TCPCommunicationService. The test
 * builds the service from the intent sign-in started and destroys it at the end. It seeds a friend
 * who is greeted and who matches someone, checks the feed rows and that the tab's dot stays hidden
 * while State is shown, then adds a greeting, sends the foreground broadcast and watches the dot
 * appear until State is shown again.
 */
package im.moumou.date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import im.moumou.R;
import im.moumou.protocol.TCPCommunicationService;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J12: the State tab of Home, filled by TCPCommunicationService from likeFeed and friendMatchFeed. */
public class StateTabTest extends TabTest {

	@Test
	public void friendsFeedAndBadge() {
		int me = signIn(ME);
		ServiceController<TCPCommunicationService> service = Robolectric.buildService(TCPCommunicationService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		try {
			int cat = MouMouServer.addUser("sina_weibo", "300", "Cat", 1);
			MouMouServer.addFriend(me, "sina_weibo", "300", "Cat", 1);
			int dan = MouMouServer.addUser("sina_weibo", "301", "Dan", 2);
			like(dan, "300");
			// Dan and Eve both liked Cat, giving the count of 2 in her row.
			like(MouMouServer.addUser("sina_weibo", "302", "Eve", 2), "300");
			like(cat, "301"); // Cat and Dan match: a date among my friends
			openHome();
			// The dot on tab 1 is the badge for new State rows.
			View dot = home.getTabWidget().getChildTabViewAt(1).findViewById(R.id.numberless);

			home.getTabHost().setCurrentTab(1);
			ListView list = home.getLocalActivityManager().getActivity("State").findViewById(R.id.list);
			idleUntil(() -> rows(list).contains("Cat的动态: 有2个人和她打招呼")
					&& rows(list).stream().anyMatch(row -> row.endsWith(": 好友们一共结识到1个新的朋友"))); // the "-2" row
			assertEquals(View.GONE, dot.getVisibility());

			home.getTabHost().setCurrentTab(0);
			like(MouMouServer.addUser("sina_weibo", "303", "Fay", 2), "300");
			home.sendBroadcast(new Intent("com.moumou.action.FOREGROUND")); // back from the background
			// The foreground broadcast makes the service fetch again, and Fay's new like lights
			// the dot while tab 0 is shown.
			idleUntil(() -> dot.getVisibility() == View.VISIBLE);
			home.getTabHost().setCurrentTab(1);
			// Showing State again shows the count of 3 and clears the dot.
			idleUntil(() -> rows(list).contains("Cat的动态: 有3个人和她打招呼") && dot.getVisibility() == View.GONE);
		} finally {
			// Destroys the service even when an assertion fails, so it does not carry into later
			// tests.
			service.destroy();
		}
	}

	/** The rows on screen: "name: text". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Reads only the children on screen, not every item in the adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + ": " + ((TextView) row.findViewById(R.id.type)).getText());
		}
		return rows;
	}
}
