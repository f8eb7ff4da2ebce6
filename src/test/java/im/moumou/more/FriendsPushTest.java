/*
 * Tests of BackgroundService's friend push. Each test signs in with Sina data and starts the
 * service with the PUSH_FRIENDS action and an optional source. It then polls two things until the
 * push reports finished: the app's push-state table and the friends the in-process server
 * recorded. Helpers count the server's friends per source and read the table's page and finished
 * columns. The service is destroyed at the end of each phase.
 */
package im.moumou.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.renn.rennsdk.RennStandIn;
import com.tencent.weibo.sdk.android.TencentWeiboStandIn;

import im.moumou.AppTest;
import im.moumou.BackgroundService;
import im.moumou.Config;
import im.moumou.activity.BindRenRenActivity;
import im.moumou.activity.BindTencentActivity;
import im.moumou.dao.FriendsPushStateDao;

import java.util.List;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** J34: BackgroundService sends the mutual friends of each bound network (biFriend) and keeps its progress. */
public class FriendsPushTest extends AppTest {

	private static int friends(int uid, String source) {
		int n = 0;
		for (JSONObject f : MouMouServer.user(uid).friends) {
			n += source.equals(f.getString("source")) ? 1 : 0;
		}
		return n;
	}

	/** The state of the account's own list: {page, finished}, or null when none. */
	private static int[] state(String userId, String source) {
		Cursor c = FriendsPushStateDao.getInstance().getState(0, userId, source);
		// Only the first row is read, column 3 as the page and column 4 as the finished flag, and
		// the cursor is closed before returning.
		int[] state = c.moveToNext() ? new int[] { c.getInt(3), c.getInt(4) } : null;
		c.close();
		return state;
	}

	private static boolean finished(String userId, String source) {
		int[] state = state(userId, source);
		return state != null && state[1] == 1;
	}

	private static ServiceController<BackgroundService> push(String source) {
		// A null source puts a null extra, which these tests use to push every bound network at
		// once.
		Intent intent = new Intent("com.moumou.action.PUSH_FRIENDS").putExtra("source", source);
		return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void pushesTheMutualFriendsOfEveryBoundNetwork() {
		int uid = signIn(Screens.sina(250));
		ServiceController<BackgroundService> sina = push("sina_weibo");
		idleUntil(() -> finished("1001", "sina_weibo") && friends(uid, "sina_weibo") == 250);
		// The assertions fit pages of 100 friends. 250 friends end at stored page 3, and a push
		// resumed at page 2 sends only the 50 from id 2200 on.
		assertEquals(3, state("1001", "sina_weibo")[0]);
		sina.destroy();

		RennStandIn.load(SocialFriendsTest.RENREN);
		TencentWeiboStandIn.load(SocialFriendsTest.TENCENT);
		// Each bind screen finishes on its own once the account loaded into RennStandIn or
		// TencentWeiboStandIn is bound, so it is only set up and awaited.
		for (Class<? extends android.app.Activity> bind : List.of(BindRenRenActivity.class, BindTencentActivity.class)) {
			android.app.Activity screen = Robolectric.buildActivity(bind).setup().get();
			idleUntil(screen::isFinishing);
		}
		ServiceController<BackgroundService> all = push(null);
		idleUntil(() -> finished("5001", "renren") && finished("qme", "qq"));
		// Two each. RenRen 5001 has friends 5002 and 5003, whatever their sex. Tencent qme and qa
		// follow each other, as do qme and qb, while qc is followed one way only.
		idleUntil(() -> friends(uid, "renren") == 2 && friends(uid, "qq") == 2);
		// The second push leaves the finished Sina list at 250 rather than adding to it.
		assertEquals(250, friends(uid, "sina_weibo"));
		all.destroy();
	}

	@Test
	public void resumesAnUnfinishedPushAtItsPage() {
		int uid = signIn(Screens.sina(250));
		// Seeds an unfinished Sina state at page 2 so the null-source push resumes there.
		FriendsPushStateDao.getInstance().addState(0, "1001", "sina_weibo", 2);
		ServiceController<BackgroundService> service = push(null);
		idleUntil(() -> finished("1001", "sina_weibo") && friends(uid, "sina_weibo") == 50);
		assertTrue(MouMouServer.user(uid).friends.get(0).getString("userID").equals("2200"));
		service.destroy();
	}

	@Test
	public void pushesRenRenFriendsWhenTheSinaSessionHasEnded() {
		int uid = signIn(Screens.sina(0));
		RennStandIn.load(SocialFriendsTest.RENREN);
		android.app.Activity bind = Robolectric.buildActivity(BindRenRenActivity.class).setup().get();
		idleUntil(bind::isFinishing);
		// Re-saves the same token with "-1" as the second argument, the ended session this test is
		// named for; the RenRen push must still finish.
		Config.getInstance().saveSinaWeiboToken(Config.getInstance().getSinaWeiboToken(), "-1");
		ServiceController<BackgroundService> renren = push("renren");
		idleUntil(() -> finished("5001", "renren") && friends(uid, "renren") == 2);
		renren.destroy();
	}
}
