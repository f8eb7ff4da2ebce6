/*
 * Checks the social page a profile opens. For Sina, the fixture's statuses are drawn as views; for
 * RenRen and QQ, the page loads a URL in its web view. The Sina test builds its own fixture of 21
 * statuses before signing in, opens the profile of 1002 and taps the social icon. The other test
 * binds an account through each service's sign-in screen and then opens the page directly by
 * source and id.
 */
package im.moumou.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renn.rennsdk.RennStandIn;
import com.tencent.weibo.sdk.android.TencentWeiboStandIn;
import com.tencent.weibo.sdk.android.component.Authorize;

import im.moumou.R;
import im.moumou.activity.BindRenRenActivity;
import im.moumou.activity.BindTencentActivity;
import im.moumou.activity.ShowUserStatusActivity;
import im.moumou.activity.UserProfileActivity;
import im.moumou.input.HeadContentIconInput;
import im.moumou.model.UserItem;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J25: a user's social page: the Sina profile and statuses drawn on the screen, the RenRen and QQ
 * pages in the web view.
 */
public class UserStatusTest extends ProfileScreens {

	private static ShowUserStatusActivity open(String source, String id) {
		// Opened directly with source and id extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowUserStatusActivity.class)
				.putExtra("source", source).putExtra("id", id);
		return Robolectric.buildActivity(ShowUserStatusActivity.class, intent).setup().get();
	}

	private static String webPage(Activity page) {
		// The last URL the web view was asked to load, not a rendered page.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void sinaPageShowsProfileAndLastTwentyStatuses() {
		JSONObject sina = JSON.parseObject(SINA);
		JSONArray statuses = new JSONArray();
		// 21 statuses, so that one is left out of the 20 shown.
		for (int i = 1; i <= 21; i++) {
			statuses.add(JSON.parseObject("{\"uid\":1002,\"text\":\"status " + i + "\"}"));
		}
		// Only the newest, index 20, carries a picture and a quoted status.
		statuses.getJSONObject(20).putAll(JSON.parseObject("{\"thumbnail_pic\":\"http://p/t.jpg\","
				+ "\"original_pic\":\"http://p/o.jpg\",\"retweeted_status\":{\"text\":\"quoted\"}}"));
		// Replaces the fixture's two statuses before sign-in.
		sina.put("statuses", statuses);
		signIn(sina.toJSONString());
		MouMouServer.addUser("sina_weibo", "1002", "Bob", 2);
		UserItem bob = new UserItem();
		bob.setUserID("1002");
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
				new Intent().putExtra("user", bob)).setup().get();
		HeadContentIconInput social = find(profile.findViewById(R.id.container), HeadContentIconInput.class);
		// Child 0 of the social row holds the Sina icon.
		find(social.getChildAt(0), ImageView.class).performClick();

		ShowUserStatusActivity page = next(profile, ShowUserStatusActivity.class);
		ViewGroup list = (ViewGroup) page.findViewById(R.id.weibo_container);
		// Statuses arrive after the page is built.
		idleUntil(() -> list.getChildCount() > 0);
		assertEquals("Bob", text(page, R.id.name));
		// The count is the total, 21, even though only 20 are listed.
		assertEquals("21", text(page, R.id.wb_count));
		// Both follow pairs of the fixture start with 1002; the page shows them as 2 and 0.
		assertEquals("2", text(page, R.id.friends_count));
		assertEquals("0", text(page, R.id.follows_count));
		assertEquals("bob desc", text(page, R.id.description));
		assertEquals("Bob V", text(page, R.id.verify_reason));
		assertEquals(20, list.getChildCount());
		// Newest first: child 0 is status 21 and child 19 is status 2, so status 1 is the one
		// dropped.
		View newest = list.getChildAt(0);
		assertEquals("status 21", ((TextView) newest.findViewById(R.id.text)).getText().toString());
		assertEquals("quoted", ((TextView) newest.findViewById(R.id.zhuan_fa_text)).getText().toString());
		View oldest = list.getChildAt(19);
		assertEquals("status 2", ((TextView) oldest.findViewById(R.id.text)).getText().toString());
		// A status with no picture or quote hides both parts.
		assertEquals(View.GONE, oldest.findViewById(R.id.zhuan_fa_container).getVisibility());
		assertEquals(View.GONE, oldest.findViewById(R.id.img).getVisibility());

		// back closes an open picture first, then the page
		newest.findViewById(R.id.img).performClick();
		// The picture opens in a popup window tracked on the application.
		PopupWindow picture = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picture.isShowing());
		page.onBackPressed();
		assertFalse(picture.isShowing());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void renrenAndQqPagesOpenInTheWebView() {
		signIn(SINA);
		// Loads the RenRen fixture with 5001 signed in, before the bind screen reads it.
		RennStandIn.load("{\"users\":[{\"id\":5001,\"name\":\"Ren Alice\"},{\"id\":5002,\"name\":\"Ren Bob\"}],"
				+ "\"signed_in\":5001}");
		BindRenRenActivity renren = Robolectric.buildActivity(BindRenRenActivity.class).setup().get();
		// The bind screen finishes on its own once the fixture's sign-in completes.
		idleUntil(renren::isFinishing);
		ShowUserStatusActivity page = open("renren", "5002");
		// The title arrives after the page is built.
		idleUntil(() -> "Ren Bob".equals(text(page, R.id.title)));
		assertEquals("http://3g.renren.com/profile.do?id=5002", webPage(page));
		// Web-view pages hide the container the Sina page draws into.
		assertEquals(View.GONE, page.findViewById(R.id.main_container).getVisibility());

		TencentWeiboStandIn.load("{\"users\":[{\"name\":\"qqalice\",\"nick\":\"QQ Alice\",\"openid\":\"o1\"}],"
				+ "\"signed_in\":\"qqalice\",\"client_installed\":false}");
		BindTencentActivity qq = Robolectric.buildActivity(BindTencentActivity.class).setup().get();
		// The bind screen starts Authorize; that result must come back before binding can finish.
		back(qq, next(qq, Authorize.class));
		idleUntil(qq::isFinishing);
		// The id is not in the fixture, yet the title and URL asserted are those of the bound
		// account.
		ShowUserStatusActivity qqPage = open("qq", "any");
		assertEquals("QQ Alice", text(qqPage, R.id.title));
		assertEquals("http://t.qq.com/qqalice", webPage(qqPage));
	}
}
