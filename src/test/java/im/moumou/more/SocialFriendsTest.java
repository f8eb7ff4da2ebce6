/*
 * Tests the friends screens of Sina Weibo, RenRen and Tencent Weibo as More opens them. For a
 * bound network, More's row starts DateSourceFriendsActivity with id and source extras. For an
 * unbound one, it starts a bind screen for result, and bindFromRow plays that round trip.
 * friendsOf builds the friends screen and waits for cards. The cards are framed by FirstUser and
 * LastUser sentinels, and with no filter chosen only women are shown. RENREN and TENCENT are also
 * loaded by the push tests.
 */
package im.moumou.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import im.moumou.AppTest;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.BindRenRenActivity;
import im.moumou.activity.BindTencentActivity;
import im.moumou.activity.DateSourceFriendsActivity;
import im.moumou.activity.GreetActivity;
import im.moumou.activity.MoreActivity;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.renn.rennsdk.RennStandIn;
import com.tencent.weibo.sdk.android.TencentWeiboStandIn;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.weibo.sdk.android.SinaWeiboStandIn;

import moumou.server.MouMouServer;

/** J27-J29: the friends of Sina Weibo, RenRen and Tencent Weibo, from More's rows. */
public class SocialFriendsTest extends AppTest {

	private static UserItem card(FancyCoverFlow flow, int i) {
		return (UserItem) flow.getAdapter().getItem(i);
	}

	private static UserItem last(FancyCoverFlow flow) {
		return card(flow, flow.getAdapter().getCount() - 1);
	}

	/** J27: More → Sina friends: the women among the first 200 mutual friends, the last card pages on, men by the filter, greet. */
	@Test
	public void sinaFriendsPageFilterAndGreet() {
		// 201 mutual friends, F2000 to F2200. Even ids are women, so there are 101 women in all
		// and 100 of them within the first 200.
		signIn(Screens.sina(201));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Screens.row(more, R.string.invite_sina_friends).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals("sina_weibo", intent.getStringExtra("source"));
		DateSourceFriendsActivity friends = Robolectric.buildActivity(DateSourceFriendsActivity.class, intent).setup().get();
		FancyCoverFlow flow = (FancyCoverFlow) friends.findViewById(R.id.coverFlow);

		idleUntil(() -> flow.getAdapter().getCount() > 0);
		// 102 cards: the FirstUser sentinel, the 100 women of the first page and the LastUser
		// sentinel.
		assertEquals(102, flow.getAdapter().getCount());
		assertTrue(card(flow, 0) instanceof FirstUser);
		assertEquals("F2000", card(flow, 1).getUserName());
		assertTrue(last(flow) instanceof LastUser);

		// Selecting the trailing sentinel at position 101 loads the next page.
		flow.setSelection(101);
		idleUntil(() -> !(last(flow) instanceof LastUser));
		// Still 102: the end sentinel gives way to F2200, the 101st woman, and no LastUser
		// follows.
		assertEquals(102, flow.getAdapter().getCount());
		assertEquals("F2200", last(flow).getUserName());

		friends.findViewById(R.id.menu).performClick();
		// Item 1 of the filter dialog switches to men: F2001 to F2199, 100 of them between the two
		// sentinels.
		Screens.choose(1);
		assertEquals("F2001", card(flow, 1).getUserName());
		assertEquals(102, flow.getAdapter().getCount());
		assertTrue(last(flow) instanceof LastUser);

		flow.setSelection(2);
		idleUntil(() -> flow.getSelectedItemPosition() == 2);
		// Idled again so the new selection has settled before greet reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		friends.findViewById(R.id.greet_container).performClick();
		Intent greet = shadowOf(friends).getNextStartedActivity();
		assertEquals(GreetActivity.class.getName(), greet.getComponent().getClassName());
		// Position 2 is the second man, F2003, passed on as the user extra.
		assertEquals("F2003", ((UserItem) greet.getParcelableExtra("user")).getUserName());
	}

	/**
	 * RenRen 5001 has friends 5002 and 5003 only; 5002 and 5004 know each other, not 5001.
	 */
	static final String RENREN = "{'users':[{'id':5001,'name':'RMe','basicInformation':{'sex':'MALE'}},"
			+ "{'id':5002,'name':'Rita','basicInformation':{'sex':'FEMALE'}},{'id':5003,'name':'Ron','basicInformation':{'sex':'MALE'}},"
			+ "{'id':5004,'name':'Rosa','basicInformation':{'sex':'FEMALE'}}],'friends':[[5001,5002],[5003,5001],[5002,5004]],'signed_in':5001}";

	/**
	 * qme follows qa and qb and each follows back, so those two are qme's mutual friends; qc is
	 * followed by qme one way only.
	 */
	static final String TENCENT = "{'users':[{'name':'qme','openid':'o1','nick':'QMe','sex':1,'headurl':'http://q.example/1'},"
			+ "{'name':'qa','openid':'o2','nick':'Qiu','sex':2},{'name':'qb','openid':'o3','nick':'Quan','sex':1},"
			+ "{'name':'qc','openid':'o4','nick':'Qing','sex':2}],"
			+ "'follows':[['qme','qa'],['qa','qme'],['qme','qb'],['qb','qme'],['qme','qc']],'signed_in':'qme'}";

	/**
	 * Binds through the bind screen More starts for the row, hands its result back to More (paused meanwhile, as
	 * behind the bind screen) and returns the screen More starts then, or null.
	 */
	static Intent bindFromRow(ActivityController<MoreActivity> controller, int label, Class<?> bindClass) {
		MoreActivity more = controller.get();
		Screens.row(more, label).performClick();
		IntentForResult forResult = shadowOf(more).getNextStartedActivityForResult();
		// The same start is drained from the plain queue so the read at the end returns only what
		// More starts after the result.
		shadowOf(more).getNextStartedActivity();
		assertEquals(bindClass.getName(), forResult.intent.getComponent().getClassName());
		// More is paused while the bind screen lives and resumed after the result, the order
		// Android uses when a started activity returns.
		controller.pause();
		Activity bind = Robolectric.buildActivity(bindClass.asSubclass(Activity.class), forResult.intent).setup().get();
		idleUntil(bind::isFinishing);
		// The bind screen's result code and data are delivered to More under the intent it was
		// started with.
		shadowOf(more).receiveResult(forResult.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		controller.resume();
		// Null when More starts nothing after the result, as after a refused bind.
		return shadowOf(more).getNextStartedActivity();
	}

	static FancyCoverFlow friendsOf(Intent intent) {
		DateSourceFriendsActivity friends = Robolectric.buildActivity(DateSourceFriendsActivity.class, intent).setup().get();
		FancyCoverFlow flow = (FancyCoverFlow) friends.findViewById(R.id.coverFlow);
		// Waits for at least one card, so it suits only lists that are not empty.
		idleUntil(() -> flow.getAdapter().getCount() > 0);
		return flow;
	}

	/** J28: unbound, the RenRen row binds first, then shows the RenRen friends; bound, straight to them. */
	@Test
	public void renrenBindThenFriends() {
		signIn(Screens.sina(1));
		RennStandIn.load(RENREN);
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();

		Intent intent = bindFromRow(controller, R.string.bind_renren, BindRenRenActivity.class);
		assertEquals("renren", intent.getStringExtra("source"));
		assertEquals("5001", intent.getStringExtra("id"));
		// The bind also sends the RenRen token to the in-process server, which is awaited
		// separately.
		idleUntil(() -> MouMouServer.tokens().containsKey("renren"));
		FancyCoverFlow flow = friendsOf(intent);
		// Two cards: the first sentinel and Rita; Ron, the other friend, is a man and is not
		// shown.
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals("Rita", card(flow, 1).getUserName());
		assertEquals("renren", card(flow, 1).getSource());

		// Now bound, More shows the invite row in place of the bind row, and it goes straight to
		// the friends screen.
		Screens.row(controller.get(), R.string.invite_renren_friends).performClick();
		assertEquals(DateSourceFriendsActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** J29: the QQ row binds Tencent Weibo (socialToken, socialUser with qq), then shows the QQ friends of the account. */
	@Test
	public void tencentBindThenFriends() {
		int uid = signIn(Screens.sina(1));
		TencentWeiboStandIn.load(TENCENT);
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();

		Intent intent = bindFromRow(controller, R.string.bind_qqwb, BindTencentActivity.class);
		assertEquals("qq", intent.getStringExtra("source"));
		assertEquals("qme", intent.getStringExtra("id"));
		idleUntil(() -> MouMouServer.tokens().containsKey("qq"));
		// The account's qq entry in socials holds qme's openid, o1.
		assertEquals("o1", MouMouServer.user(uid).socials.get("qq"));
		FancyCoverFlow flow = friendsOf(intent);
		// The first sentinel and Qiu, the one of the two mutual friends shown; Quan is left out.
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals("Qiu", card(flow, 1).getUserName());
		assertNotNull(Screens.row(controller.get(), R.string.invite_tencent_friends));
	}

	/** J28, J29: RenRen and Tencent accounts without friends: the friends screens finish loading and show nobody. */
	@Test
	public void noFriendsFinishLoading() {
		signIn(Screens.sina(1));
		RennStandIn.load("{'users':[{'id':5001,'name':'RMe'}],'signed_in':5001}");
		TencentWeiboStandIn.load("{'users':[{'name':'qme','openid':'o1','nick':'QMe'}],'signed_in':'qme'}");
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		// Both binds run first on the same More, and their intents are used afterwards.
		for (Intent intent : new Intent[] { bindFromRow(controller, R.string.bind_renren, BindRenRenActivity.class),
				bindFromRow(controller, R.string.bind_qqwb, BindTencentActivity.class) }) {
			DateSourceFriendsActivity friends = Robolectric.buildActivity(DateSourceFriendsActivity.class, intent).setup().get();
			// The progress dialog is the latest one right after setup. For an empty list, its
			// closing is the only sign loading ended, since friendsOf's wait would never end.
			Dialog progress = ShadowDialog.getLatestDialog();
			idleUntil(() -> !progress.isShowing());
			assertEquals(0, ((FancyCoverFlow) friends.findViewById(R.id.coverFlow)).getAdapter().getCount());
		}
	}

	/** J27: the friend list comes from the day-old cache (the stand-in's change unseen), an older one is fetched again. */
	@Test
	public void sinaFriendsCachedForADay() {
		signIn(Screens.sina(3));
		Intent intent = new Intent().putExtra("id", "1001").putExtra("source", "sina_weibo");
		// Three cards: the sentinel, F2000 and F2002.
		assertEquals(3, friendsOf(intent).getAdapter().getCount());

		String token = Config.getInstance().getSinaWeiboToken();
		// SinaWeiboStandIn now has five friends, and a tokens entry maps the app's current token
		// to 1001.
		SinaWeiboStandIn.load(Screens.sina(5).replace("'signed_in'", "'tokens':{'" + token + "':1001},'signed_in'"));
		// Still three: the list comes from the cache saved less than a day ago.
		assertEquals(3, friendsOf(intent).getAdapter().getCount());

		// Moves the last update 25 hours back, 25 × 3600 × 1000 = 90,000,000 ms, past the one-day
		// limit.
		Config.getInstance().putUserLong("setting_friends_last_updatesina_weibo", System.currentTimeMillis() - 25 * 3600 * 1000L);
		FancyCoverFlow flow = friendsOf(intent);
		// The refetch adds F2004, giving the sentinel and three women: F2000, F2002 and F2004.
		idleUntil(() -> flow.getAdapter().getCount() == 4);
		assertEquals("F2004", last(flow).getUserName());
	}

	/** Refused binds (no RenRen account; no Tencent client and no account on the Authorize screen) open no friends. */
	@Test
	public void refusedBindsOpenNoFriends() {
		signIn(Screens.sina(1));
		// A RenRen account with no signed-in user, so the bind is refused.
		RennStandIn.load("{'users':[{'id':5001,'name':'RMe'}]}");
		// With no Tencent client installed, the bind screen falls back to the Authorize screen.
		TencentWeiboStandIn.load("{'users':[{'name':'qme','openid':'o1'}],'client_installed':false}");
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = controller.get();
		assertNull(bindFromRow(controller, R.string.bind_renren, BindRenRenActivity.class));
		assertNotNull(Screens.row(more, R.string.bind_renren));
		// The row found by its shown status text is the same bind_renren row, so the row still
		// shows that text after the refusal.
		assertSame(Screens.row(more, R.string.bind_renren), Screens.find(more.getWindow().getDecorView(), "未绑定", null));

		Screens.row(more, R.string.bind_qqwb).performClick();
		IntentForResult forResult = shadowOf(more).getNextStartedActivityForResult();
		shadowOf(more).getNextStartedActivity();
		BindTencentActivity bind = Robolectric.buildActivity(BindTencentActivity.class, forResult.intent).setup().get();
		IntentForResult auth = shadowOf(bind).getNextStartedActivityForResult();
		shadowOf(bind).getNextStartedActivity();
		assertEquals(Authorize.class.getName(), auth.intent.getComponent().getClassName());
		Authorize authorize = Robolectric.buildActivity(Authorize.class, auth.intent).setup().get();
		// Authorize, set up with no account, gives its result code back to the bind screen with no
		// data, and the bind screen ends canceled.
		shadowOf(bind).receiveResult(auth.intent, shadowOf(authorize).getResultCode(), null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
		// More is handed the cancel directly, as bindFromRow would do.
		shadowOf(more).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(more).getNextStartedActivity());
		assertFalse(Config.getInstance().isTencentBinded());
	}
}
