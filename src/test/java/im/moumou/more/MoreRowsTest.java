/*
 * Tests More's rate, feedback and notice rows. The rate row appears only when some activity
 * resolves the market intent. Feedback counts one start through FeedbackAgent. Notice opens
 * NoticeActivity titled with the notice string.
 */
package im.moumou.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.umeng.fb.FeedbackAgent;

import im.moumou.AppTest;
import im.moumou.R;
import im.moumou.activity.MoreActivity;
import im.moumou.activity.NoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J30: More's rate, feedback and notice rows. */
public class MoreRowsTest extends AppTest {

	@Test
	public void rateFeedbackAndNotice() {
		signIn(Screens.sina(1));
		MoreActivity noMarket = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// No activity resolves the market intent yet, so More shows no rate row.
		assertNull(Screens.row(noMarket, R.string.rate));

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=im.moumou"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Details";
		// Registered on the package manager, so a More built afterwards finds an activity for the
		// rate intent.
		shadowOf(noMarket.getPackageManager()).addResolveInfoForIntent(market, store);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Screens.row(more, R.string.rate).performClick();
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(market.getData(), rate.getData());

		// Read before the tap so that only the one start it causes is checked.
		int feedbacks = FeedbackAgent.getFeedbackActivityStarts();
		Screens.row(more, R.string.feedback).performClick();
		assertEquals(feedbacks + 1, FeedbackAgent.getFeedbackActivityStarts());

		Screens.row(more, R.string.notice).performClick();
		Intent notice = shadowOf(more).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
		// The notice screen's title is the notice string itself.
		assertEquals(shown.getString(R.string.notice), shown.getTitle().toString());
	}
}
