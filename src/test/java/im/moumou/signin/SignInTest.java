/*
 * Covers sign-in with Sina Weibo from WelcomeActivity and a later launch. SinaWeiboStandIn is
 * loaded with the device's accounts, loginScreen waits for the login text and clicks the button,
 * and forResult runs BindSinaWeiBoActivity without input and hands its result to Welcome. The
 * outcome is read from MouMouServer, Config and the recorded starts. A new user goes to
 * UserInfoEditActivity, a user with a profile goes Home, and with no signed-in account a
 * login_failed toast leaves Welcome open.
 */
package im.moumou.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.weibo.sdk.android.SinaWeiboStandIn;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.BindSinaWeiBoActivity;
import im.moumou.activity.HomeActivity;
import im.moumou.activity.UserInfoEditActivity;
import im.moumou.activity.WelcomeActivity;
import im.moumou.protocol.TCPCommunicationService;

import moumou.server.MouMouServer;
import moumou.server.Store.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * J2 (sign in with Sina Weibo from the login button) and J3 (a later launch resumes the session).
 */
public class SignInTest extends SignInCase {

	private static WelcomeActivity loginScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View text = welcome.findViewById(R.id.login_sina_text);
		idleUntil(() -> text.getVisibility() == View.VISIBLE);
		welcome.findViewById(R.id.login_sina).performClick();
		return welcome;
	}

	@Test
	public void newUserSignsInWithSinaAndGoesToSetup() {
		SinaWeiboStandIn.load(ALICE);
		WelcomeActivity welcome = loginScreen();
		forResult(welcome, BindSinaWeiBoActivity.class, bind -> { });

		// Alice had no server account, so one was created from her Weibo name and large avatar,
		// and the token Config holds was stored for sina_weibo.
		User user = MouMouServer.user(Config.getInstance().getUserId());
		assertEquals("Alice", user.text("userName"));
		assertEquals("http://img.example/a.jpg", user.text("userHeadImageURL"));
		assertEquals(Config.getInstance().getSinaWeiboToken(), MouMouServer.tokens().get("sina_weibo"));
		assertEquals(UserInfoEditActivity.class.getName(), started());
		assertTrue(welcome.isFinishing());
		// the push bind reaches the server as androidToken; the started TCP service logs the user in
		idleUntil(() -> user.push != null);
		// Robolectric only records the service Welcome started, so it is built and started here by
		// hand; its connection is what puts the uid among connectedUids.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<TCPCommunicationService> tcp = Robolectric.buildService(TCPCommunicationService.class, service)
				.create().startCommand(0, 1);
		idleUntil(() -> MouMouServer.connectedUids().contains(user.uid));
		tcp.destroy();
	}

	/** No account on the device: login_failed and the login screen stays; a retry by a user with a profile goes Home. */
	@Test
	public void refusedSignInStaysAndProfileHolderGoesHome() {
		// No signed_in entry means the device holds no signed-in account.
		SinaWeiboStandIn.load("{users:[{id:1001,name:'Alice'}]}");
		WelcomeActivity welcome = loginScreen();
		forResult(welcome, BindSinaWeiBoActivity.class, bind -> { });
		assertEquals(welcome.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
		assertNull(started());

		SinaWeiboStandIn.load(ALICE);
		// The retry finds an existing server user, so Config takes that uid and Welcome goes Home
		// instead of to setup.
		int uid = MouMouServer.addUser("sina_weibo", "1001", "Alice Wang", 1);
		welcome.findViewById(R.id.login_sina).performClick();
		forResult(welcome, BindSinaWeiBoActivity.class, bind -> { });
		assertEquals(uid, Config.getInstance().getUserId());
		assertEquals(HomeActivity.class.getName(), started());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterLaunchResumesTheSession() throws Exception {
		MouMouServer.addUser("sina_weibo", "1001", "Alice", 1);
		signIn(ALICE);
		// relaunch keeps the stored preferences, so the new Welcome resumes the session without a
		// click, goes Home and starts the TCP service again.
		relaunch();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idleUntil(welcome::isFinishing);
		assertEquals(HomeActivity.class.getName(), started());
		assertTrue(Config.getInstance().isLoggedIn());
		assertEquals(TCPCommunicationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
