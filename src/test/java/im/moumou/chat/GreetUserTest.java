/*
 * Covers the greetings list: two greeters are added on the server, and the test waits until both
 * are stored and the chat tab's like-me row shows the count of 2. Tapping that row opens
 * GreetUserListActivity; tapping Dan starts TalkActivity with sendLikeRequest, showing his
 * greeting as its one message. Answering it must create a match and drop Dan from the stored
 * greetings, and a long press on the remaining row, Eve, with the dialog's first item must delete
 * her.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.activity.FeedActivity;
import im.moumou.activity.GreetUserListActivity;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.GreetUserDao;
import im.moumou.model.TalkItem;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J18: who greeted me. The greetings come with unmatchList, are listed, open a chat whose first
 * message likes back (a match), or are deleted.
 */
public class GreetUserTest extends ChatTest {

	@Test
	public void greetingsAreListedAnsweredWithALikeOrDeleted() throws Exception {
		signInAndConnect();
		int dan = addGreeter("2004", "Dan", "hi Ann");
		int eve = addGreeter("2005", "Eve", "hello");
		FeedActivity feed = chatTab();
		ListView feedList = feed.findViewById(R.id.list);
		// The like-me row's type text must equal like_me_count formatted with 2; typeOf gives ""
		// until that row exists.
		idleUntil(() -> GreetUserDao.getInstance().getTotalCount() == 2 && feedList.getAdapter() != null
				&& feed.getString(R.string.like_me_count, 2).equals(typeOf(feedList, feed.getString(R.string.like_me))));

		int likeMe = indexOf(feedList, feed.getString(R.string.like_me));
		feedList.performItemClick(row(feedList, likeMe), likeMe, 0);
		// open() checks the started class and builds the activity from the recorded intent.
		GreetUserListActivity greeters = open(feed, GreetUserListActivity.class);
		ListView list = greeters.findViewById(R.id.list);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Found by name, since the list's order is not asserted.
		int danRow = indexOf(list, "Dan");

		list.performItemClick(row(list, danRow), danRow, 0);
		Intent chat = shadowOf(greeters).getNextStartedActivity();
		assertTrue(chat.getBooleanExtra("sendLikeRequest", false));
		assertEquals(dan, chat.getIntExtra("uid", -1));
		assertEquals("2004", chat.getStringExtra("userID"));
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, chat).setup().get();
		// One item, the greeting; it is incoming (direction 1), and row 0 shows the state text
		// checked next.
		idleUntil(() -> talk.getListView().getAdapter() != null && talk.getListView().getAdapter().getCount() == 1);
		assertEquals("未读", stateOf(talk.getListView(), 0));
		TalkItem greeting = (TalkItem) talk.getListView().getAdapter().getItem(0);
		assertEquals("hi Ann", greeting.messageText);
		assertEquals(1, greeting.direction);

		((EditText) talk.findViewById(R.id.editor)).setText("hi Dan");
		talk.findViewById(R.id.send).performClick();
		// Sending the first reply must both create the match on the server and remove Dan from the
		// stored greetings.
		idleUntil(() -> MouMouServer.matches().size() == 1 && !GreetUserDao.getInstance().exists(dan));
		// other(me) gives the match's uid that is not mine, which must be Dan's.
		assertEquals(dan, MouMouServer.matches().get(0).other(me));

		// Waiting for the child count as well makes getChildAt(0) Eve's row as shown, not a stale
		// one.
		idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		list.getChildAt(0).performLongClick();
		// Item 0 of the long-press dialog is the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertFalse(GreetUserDao.getInstance().exists(eve));
	}

	private static String typeOf(ListView list, String name) {
		int i = indexOf(list, name);
		// "" when the name has no row, so a wait on it stays false instead of throwing.
		return i < 0 ? "" : ((TextView) row(list, i).findViewById(R.id.type)).getText().toString();
	}
}
