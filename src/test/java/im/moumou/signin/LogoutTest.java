/*
 * Signs Alice in and proves her Weibo session answers, then presses Quit in MoreActivity and
 * confirms. The checks that follow cover the cleared Config, the stopped TCPCommunicationService,
 * the Weibo session that now fails, and WelcomeActivity started with pass=true and showing the
 * login. After relaunch a fresh WelcomeActivity must also show the login and start nothing.
 */
package im.moumou.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weibo.sdk.android.SinaWeiboStandIn;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.MoreActivity;
import im.moumou.activity.WelcomeActivity;
import im.moumou.protocol.TCPCommunicationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J6: More → Quit → confirm logs out, and the next launch asks to sign in again.
 */
public class LogoutTest extends SignInCase {

	/**
	 * A session counts as ended when SinaWeiboStandIn throws WeiboException for users/show with
	 * its token and uid; any answer means it still holds.
	 */
	private static boolean sessionEnded(WeiboParameters session) {
		try {
			SinaWeiboStandIn.answer("https://api.weibo.com/2/users/show.json", session);
			return false;
		} catch (WeiboException e) {
			return true;
		}
	}

	/**
	 * The login text turning visible while Welcome is not finishing shows the screen stays for
	 * sign-in instead of moving on.
	 */
	private static void showsLogin(WelcomeActivity welcome) {
		View text = welcome.findViewById(R.id.login_sina_text);
		idleUntil(() -> text.getVisibility() == View.VISIBLE);
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void quitEndsTheSessionAndAsksToSignInAgain() throws Exception {
		signIn(ALICE);
		WeiboParameters session = new WeiboParameters();
		session.add("access_token", Config.getInstance().getSinaWeiboToken());
		session.add("uid", "1001");
		assertFalse(sessionEnded(session));

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Quit opens an AlertDialog, and its negative button is the one that confirms the logout.
		more.findViewById(R.id.quit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(more::isFinishing);
		assertFalse(Config.getInstance().isSinaWeiboBinded());
		assertFalse(Config.getInstance().isLoggedIn());
		assertEquals(0, Config.getInstance().getUserId());
		assertEquals(TCPCommunicationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The session end is polled, since it may land only after the screen has finished.
		idleUntil(() -> sessionEnded(session));
		WelcomeActivity welcome = next(more, WelcomeActivity.class);
		assertTrue(welcome.getIntent().getBooleanExtra("pass", false));
		showsLogin(welcome);

		relaunch();
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		showsLogin(again);
		assertNull(started());
	}
}
