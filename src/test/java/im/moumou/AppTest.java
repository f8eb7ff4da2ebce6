/*
 * Gives every job test a fresh start: before each test the local chat and HTTP server is started
 * and emptied, and after each test the app's static singletons are set back to null, so the next
 * test builds them again. The helpers are meant to be used in order: signIn runs the app's Sina
 * sign-in activity and waits for it with idleUntil, and the subclasses then drive activities and
 * services on the main looper with idleUntil.
 */
package im.moumou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.weibo.sdk.android.SinaWeiboStandIn;

import im.moumou.activity.BindSinaWeiBoActivity;

import moumou.server.MouMouServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the jobs' tests: the replacement server runs and is empty, and the app's singletons
 * start fresh for each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() {
		// Start comes before reset, so the reset always acts on a running server; the reset clears
		// users, likes and frames left by an earlier test.
		MouMouServer.start();
		MouMouServer.reset();
	}

	@After
	public void resetSingletons() throws Exception {
		// Each entry is a class name and a static field name joined by a dot, split at the last
		// dot: "im.moumou.dao.LogDao.me" gives the class im.moumou.dao.LogDao and the field me. A
		// renamed or removed field makes forName or getDeclaredField throw, which fails the test
		// in its teardown.
		for (String name : new String[] { "im.moumou.Config.sInstance", "im.moumou.dao.BaseDao.appContext",
				"im.moumou.dao.BaseDao.dbHelper", "im.moumou.dao.MessageFeedDao.sInstance",
				"im.moumou.dao.TalkRecordDao.sInstance", "im.moumou.dao.FriendsPushStateDao.sInstance",
				"im.moumou.dao.GreetUserDao.me", "im.moumou.dao.LogDao.me", "im.moumou.dao.LogFilterDao.me",
				"im.moumou.dao.UserImageDao.me", "im.moumou.platforms.PlatformManager.sInstance" }) {
			int dot = name.lastIndexOf('.');
			Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			// Needed because these fields are private; set(null, null) works only on a static
			// field, and a static final one would throw IllegalAccessException.
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Signs in through the app's own Sina sign-in (BindSinaWeiBoActivity), with the Sina stand-in
	 * holding sinaJson (its "signed_in" account is the one on the device). Returns the server uid.
	 */
	protected static int signIn(String sinaJson) {
		// The account data is loaded before the activity exists; setup() then creates, starts and
		// resumes it, and the wait ends only when the activity finishes itself, after which Config
		// gives the uid.
		SinaWeiboStandIn.load(sinaJson);
		BindSinaWeiBoActivity bind = Robolectric.buildActivity(BindSinaWeiBoActivity.class).setup().get();
		idleUntil(bind::isFinishing);
		return Config.getInstance().getUserId();
	}

	/** Runs the main looper, in steps of 50 ms of the clock, until the condition holds (30 s at most). */
	protected static void idleUntil(BooleanSupplier done) {
		// At most 600 steps of 50 ms, that is 30 s. The real sleep gives the server and socket
		// threads wall time, and idleFor moves the looper's clock by the same 50 ms so delayed
		// messages come due. The condition is tested before each step, so one that already holds
		// costs no sleep.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more because the last idle may have made the condition true.
		if (!done.getAsBoolean()) {
			throw new AssertionError("not reached in time");
		}
	}
}
