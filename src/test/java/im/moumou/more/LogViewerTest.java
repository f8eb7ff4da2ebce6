/*
 * Tests LogActivity as opened from More's home options item. Two Logger entries from different
 * classes appear newest first. The filter dialog hides one class and swaps the cursor, the timer
 * picks up later entries every 5 s, and clear empties the list. Destroying the screen stops the
 * timer.
 */
package im.moumou.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import im.moumou.AppTest;
import im.moumou.R;
import im.moumou.activity.LogActivity;
import im.moumou.activity.MoreActivity;
import im.moumou.util.Logger;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J35: the log viewer, opened by an options item of a wrapped screen. */
public class LogViewerTest extends AppTest {

	private static int rows(ListActivity log) {
		return log.getListAdapter().getCount();
	}

	@Test
	public void logRowsFilterTimerAndClear() {
		signIn(Screens.sina(1));
		Logger.debug(this, "first");
		// Two entries from different caller classes, LogViewerTest and StringBuilder, give the
		// filter something to split.
		Logger.debug(new StringBuilder(), "second");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		shadowOf(more).clickMenuItem(android.R.id.home);
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class, intent).setup();
		ListActivity log = screen.get();
		// Kept to check that filtering closes it once a new cursor is in place.
		Cursor first = ((CursorAdapter) log.getListAdapter()).getCursor();
		assertEquals(2, rows(log));
		android.view.View top = log.getListAdapter().getView(0, null, log.getListView());
		assertEquals("StringBuilder", ((TextView) top.findViewById(R.id.clz)).getText().toString());
		assertEquals("second", ((TextView) top.findViewById(R.id.content)).getText().toString());

		shadowOf(log).clickMenuItem(1); // filter: switch LogViewerTest off (classes sorted by name)
		Screens.choose(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the filtered cursor is in place before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(log));
		assertTrue(first.isClosed());

		shadowOf(log).clickMenuItem(0); // timer: refresh every 5 s
		Logger.debug(new StringBuilder(), "third");
		Logger.debug(this, "hidden");
		// Entries logged after the last refresh stay unseen until the timer fires. "hidden" comes
		// from the filtered-out class, so the refresh brings the count to 2, not 3.
		assertEquals(1, rows(log));
		idleUntil(() -> rows(log) == 2);

		shadowOf(log).clickMenuItem(2); // clear
		assertEquals(0, rows(log));
		// closed with the timer on: no refresh comes after
		ListAdapter shown = log.getListAdapter();
		screen.destroy();
		// Ten seconds covers two timer periods; the unchanged adapter object shows no refresh ran
		// after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertSame(shown, log.getListAdapter());
	}
}
