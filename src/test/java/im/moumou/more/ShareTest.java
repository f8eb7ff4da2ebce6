/*
 * Tests the share screens. Each is built with its extras and its send button is tapped. The result
 * is checked on both sides: the Sina Weibo status read back through Screens.statuses, and the
 * WeChat intent the screen starts. send waits for the Weibo success toast before taking that
 * intent. MobclickAgent event counts are compared before and after, and the last test shows an
 * expired Sina session posting nothing.
 */
package im.moumou.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import im.moumou.AppTest;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.CoverFlowShareFriendsLikeActivity;
import im.moumou.activity.DateSourceFriendsActivity;
import im.moumou.activity.PleaseHelpMeActivity;
import im.moumou.activity.ShareLikeFriendsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J31, J32: the share screens, to Sina Weibo and WeChat. */
public class ShareTest extends AppTest {

	/** Sends on the share screen (both targets checked) and waits for the Weibo answer's toast. */
	private static Intent send(Activity share) {
		share.findViewById(R.id.menu).performClick();
		// The toast means the Weibo post has answered. The WeChat intent is then read from the
		// started queue, which gives null if nothing was started.
		idleUntil(() -> share.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		return shadowOf(share).getNextStartedActivity();
	}

	private static void assertWx(Intent wx, String ui, String text) {
		assertEquals(Intent.ACTION_SEND, wx.getAction());
		assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.tools." + ui, wx.getComponent().getClassName());
		assertEquals(text, wx.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** J31: a card's recommend line → the share screen: a Weibo status with text and picture, WeChat to the timeline. */
	@Test
	public void cardRecommendLineSharesToWeiboAndWeChat() {
		signIn(Screens.sina(1));
		DateSourceFriendsActivity friends = Robolectric.buildActivity(DateSourceFriendsActivity.class,
				new Intent().putExtra("id", "1001").putExtra("source", "sina_weibo")).setup().get();
		FancyCoverFlow flow = (FancyCoverFlow) friends.findViewById(R.id.coverFlow);
		idleUntil(() -> flow.getSelectedView() != null);
		View line = flow.getSelectedView().findViewById(R.id.recommend);
		Rect shown = new Rect();
		// The visible rectangle's height equals the view's height only when no part of the line is
		// clipped.
		assertTrue(line.getGlobalVisibleRect(shown) && shown.height() == line.getHeight()); // whole on the card
		line.performClick();
		Intent intent = shadowOf(friends).getNextStartedActivity();
		assertEquals(CoverFlowShareFriendsLikeActivity.class.getName(), intent.getComponent().getClassName());
		Activity share = Robolectric.buildActivity(CoverFlowShareFriendsLikeActivity.class, intent).setup().get();
		// Counted before sending so the assert checks exactly one new event.
		int events = MobclickAgent.getEventCount("likeShareToSina");

		Intent wx = send(share);
		JSONArray statuses = Screens.statuses();
		assertEquals(share.getString(R.string.user_liked_share, "F2000", 1), statuses.getJSONObject(0).getString("text"));
		assertEquals("http://img.example/2000.jpg", statuses.getJSONObject(0).getString("original_pic"));
		String text = share.getString(R.string.user_liked_share_wx, "F2000", 1);
		// The WeChat text is the wx string, a space, then the picture address.
		assertWx(wx, "ShareToTimeLineUI", text + " http://img.example/2000.jpg");
		assertEquals(events + 1, MobclickAgent.getEventCount("likeShareToSina"));
	}

	/** J32: ShareLikeFriendsActivity and PleaseHelpMeActivity post their own texts and pictures. */
	@Test
	public void matchAndHelpScreensShare() {
		signIn(Screens.sina(1));
		Activity like = Robolectric.buildActivity(ShareLikeFriendsActivity.class,
				new Intent().putExtra("count", 3).putExtra("url", "http://img.example/me.jpg")).setup().get();
		Intent wx = send(like);
		// Both the Weibo and the WeChat text use the count extra, 3.
		assertEquals(like.getString(R.string.share_content_for_like_friends, 3), Screens.statuses().getJSONObject(0).getString("text"));
		assertEquals("http://img.example/me.jpg", Screens.statuses().getJSONObject(0).getString("original_pic"));
		assertWx(wx, "ShareToTimeLineUI", like.getString(R.string.share_content_for_like_friends_wx, 3));
		assertNotNull(wx.getParcelableExtra(Intent.EXTRA_STREAM));

		Activity help = Robolectric.buildActivity(PleaseHelpMeActivity.class, new Intent().putExtra("gender", 1)).setup().get();
		String she = help.getString(R.string.she);
		// Gender 1 fills both slots of the sentence with the she string.
		assertEquals(help.getString(R.string.tell_you_content, she, she),
				((android.widget.TextView) help.findViewById(R.id.content)).getText().toString());
		// Clears the first share's toast; this send is awaited through the status count instead.
		ShadowToast.reset();
		help.findViewById(R.id.menu).performClick();
		// Two statuses, the first share's and this one, with the newest at index 0.
		idleUntil(() -> Screens.statuses().size() == 2);
		assertEquals(help.getString(R.string.share_content_in_help), Screens.statuses().getJSONObject(0).getString("text"));
		// The help screen was given no picture extra, yet posts this picture.
		assertEquals("http://app-assets.example/share.jpg", Screens.statuses().getJSONObject(0).getString("original_pic"));
		wx = shadowOf(help).getNextStartedActivity();
		assertWx(wx, "ShareImgUI", help.getString(R.string.invite_share_wx));
		assertNotNull(wx.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** ShareLikeFriendsActivity posts to Weibo only with a valid session: an expired one posts nothing. */
	@Test
	public void expiredSessionPostsNoWeiboStatus() {
		signIn(Screens.sina(1));
		// Saves the token again with "0" as the second argument, the expired session this test is
		// named for.
		Config.getInstance().saveSinaWeiboToken(Config.getInstance().getSinaWeiboToken(), "0");
		int events = MobclickAgent.getEventCount("friendMatchShareToWeibo");
		Activity like = Robolectric.buildActivity(ShareLikeFriendsActivity.class, new Intent().putExtra("count", 2)).setup().get();
		like.findViewById(R.id.share_wx).performClick();
		like.findViewById(R.id.menu).performClick();
		// The screen finishes at once, with no event counted and no status posted.
		assertTrue(like.isFinishing());
		assertEquals(events, MobclickAgent.getEventCount("friendMatchShareToWeibo"));
		assertEquals(0, Screens.statuses().size());
	}
}
