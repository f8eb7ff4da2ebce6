/*
 * Checks the chat tab end to end: two matches are added on the server, the list must reach four
 * rows, Bob's two messages must show as unread in the title and on his row, and tapping Bob must
 * start TalkActivity with his extras and clear his unread count. A third message then shows one
 * unread, and the menu's mark-all-read must clear both the title count and the stored counts.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import im.moumou.R;
import im.moumou.activity.FeedActivity;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.MessageFeedDao;

import moumou.server.ChatClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J13: the chat list (FeedActivity, Home's chat tab).
 */
public class FeedTest extends ChatTest {

	@Test
	public void chatListShowsMatchesUnreadCountsOpensChatAndMarksAllRead() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		addMatch("2003", "Carl");
		FeedActivity feed = chatTab();
		ListView list = feed.findViewById(R.id.list);
		// Four rows: the two matches plus the secretary and like-me rows checked below.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		ChatClient bobClient = peer(bob);
		bobClient.sendText(me, "hi");
		bobClient.sendText(me, "there");
		TextView title = feed.findViewById(R.id.title);
		// Two unread messages turn the title into the chat label followed by "(2)".
		idleUntil(() -> title.getText().toString().equals(feed.getString(R.string.chat) + "(2)"));
		idleUntil(() -> numberOf(list, "Bob").equals("2"));
		assertTrue(rowNames(list).containsAll(List.of(feed.getString(R.string.secretary),
				feed.getString(R.string.like_me), "Bob", "Carl")));

		// The row view comes from the adapter and the position from the names, so the click does
		// not rely on row order.
		list.performItemClick(row(list, indexOf(list, "Bob")), indexOf(list, "Bob"), 0);
		Intent talk = shadowOf(feed).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(bob, talk.getIntExtra("uid", -1));
		assertEquals("Bob", talk.getStringExtra("name"));
		assertTrue(talk.hasExtra("url") && talk.hasExtra("source"));
		// Opening the chat clears Bob's unread count in the store before TalkActivity is even
		// built.
		assertEquals(0, MessageFeedDao.getInstance().getUnreadMessageCountByUserId(String.valueOf(bob), 1));

		bobClient.sendText(me, "again");
		// Only the message sent after the click counts, so Bob's row and the title both show 1.
		idleUntil(() -> numberOf(list, "Bob").equals("1") && title.getText().toString().endsWith("(1)"));
		feed.findViewById(R.id.menu).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The test confirms with the dialog's negative button.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> feed.getString(R.string.mark_read_success).equals(ShadowToast.getTextOfLatestToast()));
		idleUntil(() -> title.getText().toString().equals(feed.getString(R.string.chat)));
		assertEquals(0, MessageFeedDao.getInstance().getUnreadMessageCount());
		// A cleared count hides the row's number, which numberOf reads as "".
		assertEquals("", numberOf(list, "Bob"));
	}
}
