/*
 * Tests LikeMeActivity end to end. Two users created on the in-process server like account 1001,
 * and the screen shows them as cover-flow cards. Tapping greet likes each one back until the list
 * is empty. The invite button's dialog then either posts to Sina Weibo or starts WeChat.
 * Broadcasts are counted across the whole application to check the feed updates.
 */
package im.moumou.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import im.moumou.AppTest;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.LikeMeActivity;
import im.moumou.model.UserItem;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J33: the older "who likes me" screen: the unmatchList people as cards, like back, invite. */
public class LikeMeTest extends AppTest {

	private static int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += action.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void likeBackEveryCardThenInvite() {
		int me = signIn(Screens.sina(1));
		for (String[] liker : new String[][] { { "3001", "Lia" }, { "3002", "Lu" } }) {
			int uid = MouMouServer.addUser("sina_weibo", liker[0], liker[1], 1);
			new HTTPManager().sendLikeRequest(new HTTPManagerImpl(), uid, "1001", "sina_weibo", "hi", 0);
			// The wait expects server uids in sequence after me. The first liker, me+1, waits for
			// one like; the second, me+2, waits for two.
			idleUntil(() -> MouMouServer.likes().size() == uid - me);
		}

		LikeMeActivity likeMe = Robolectric.buildActivity(LikeMeActivity.class).setup().get();
		FancyCoverFlow flow = (FancyCoverFlow) likeMe.findViewById(R.id.coverFlow);
		idleUntil(() -> flow.getAdapter() != null && flow.getSelectedView() != null);
		assertEquals(View.VISIBLE, likeMe.findViewById(R.id.someone_like_me).getVisibility());
		// The newest liker comes first: Lu before Lia.
		assertEquals("Lu", ((UserItem) flow.getAdapter().getItem(0)).getUserName());
		assertEquals("Lia", ((UserItem) flow.getAdapter().getItem(1)).getUserName());

		for (int left = 1; left >= 0; left--) {
			// Copied into an effectively final local for the lambdas.
			int count = left;
			likeMe.findViewById(R.id.greet_container).performClick();
			// Each greet likes back the selected card. After the first tap one card and one match
			// remain; after the second, no cards and two matches.
			idleUntil(() -> flow.getAdapter().getCount() == count && MouMouServer.matches().size() == 2 - count);
			// With cards left, the next one must be selected before the next tap; with none left,
			// nothing is awaited.
			idleUntil(() -> count == 0 || flow.getSelectedView() != null);
		}
		assertEquals(me, MouMouServer.matches().get(0).b);
		assertTrue(Config.getInstance().getUserBoolean("3002", false));
		// One feed-update broadcast for each like-back.
		idleUntil(() -> broadcasts("com.moumou.action.UPDATE_FEED_LIST") == 2);
		assertEquals(View.VISIBLE, likeMe.findViewById(R.id.no_one_like_me).getVisibility());

		likeMe.findViewById(R.id.invite_friends_btn).performClick();
		// Item 0 posts a Sina status, item 1 starts WeChat's timeline screen and item 2 its image
		// share screen; the screen stays open after all three.
		Screens.choose(0);
		idleUntil(() -> likeMe.getString(R.string.invite_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(likeMe.getString(R.string.share_content_in_help), Screens.statuses().getJSONObject(0).getString("text"));
		likeMe.findViewById(R.id.invite_friends_btn).performClick();
		Screens.choose(1);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(likeMe).getNextStartedActivity().getComponent().getClassName());
		likeMe.findViewById(R.id.invite_friends_btn).performClick();
		Screens.choose(2);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(likeMe).getNextStartedActivity().getComponent().getClassName());
		assertFalse(likeMe.isFinishing());
	}
}
