/*
 * Tests text chat end to end between the signed-in user and a scripted peer client. The main test
 * sends a text and follows it through the sent and burned states, then receives the peer's text,
 * opens it, lets its countdown run, and checks the stored state and the read receipt sent back.
 * Two shorter tests check connecting without Wi-Fi and the editor's empty-text and 150-character
 * rules.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.MessageFeedDao;
import im.moumou.dao.TalkRecordDao;

import moumou.server.ChatClient;
import moumou.server.Frame;
import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J14: text messages, burn after reading, and the read receipts both ways.
 */
public class TalkTextTest extends ChatTest {

	@Test
	public void textIsSentDeliveredReadAndBurned() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		ChatClient bobClient = peer(bob);
		TalkActivity talk = openTalk(bob, "Bob");
		ListView list = talk.getListView();
		EditText editor = talk.findViewById(R.id.editor);

		editor.setText("hello Bob, 你好");
		// Waits until a talk record exists for Bob, which shows the send reached the local
		// database.
		send(() -> talk.findViewById(R.id.send).performClick(), () -> TalkRecordDao.getInstance().getUserMaxTalkId(bob) > 0);
		idleUntil(() -> "已发送".equals(stateOf(list, 0)));
		Frame got = bobClient.await(3, 1, 5000);
		assertEquals("hello Bob, 你好", got.body().getString("content"));
		// The frame's userID is the sender, so the peer can tell who wrote to it.
		assertEquals(me, got.userID);

		bobClient.sendRead(me, got.body().getString("seq"));
		// Once the peer reports it has read the text, the sender's row moves to the burned state.
		idleUntil(() -> "已销毁".equals(stateOf(list, 0)));

		String seq = bobClient.sendText(me, "hello Ann, 你好");
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("未读", stateOf(list, 1));
		// a message from a user without a chat list row fetches matchList, which brings the row and its count
		idleUntil(() -> MessageFeedDao.getInstance().getUnreadMessageCountByUserId(String.valueOf(bob), 1) == 1);
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		// Clicking the unread row starts its countdown at 5; the text shows only while the
		// countdown runs.
		list.performItemClick(row, 1, 1);
		TextView countDown = row.findViewById(R.id.message_text_count_down);
		idleUntil(() -> "5".equals(countDown.getText().toString()) && countDown.getVisibility() == View.VISIBLE);
		assertEquals("hello Ann, 你好", ((TextView) row.findViewById(R.id.message_text)).getText().toString());
		idleUntil(() -> row.findViewById(R.id.text_message_container).getVisibility() == View.GONE);
		// After the row hides, the stored state for the peer's seq is 4.
		assertEquals(4, TalkRecordDao.getInstance().getStateBySeq(seq));
		Frame receipt = bobClient.await(2, 2, 5000);
		assertEquals(seq, receipt.body().getString("seq"));
		// The receipt carries the same seq and status 2, so the peer knows which message was read.
		assertEquals(2, receipt.body().getIntValue("status"));
	}

	@Test
	public void phoneWithoutWifiConnectsOverMobileData() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the Wi-Fi network info leaves only the mobile network, and sign-in and connect
		// must still succeed.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		signInAndConnect();
	}

	@Test
	public void emptyTextSendsNothingAndInputStopsAt150Characters() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		TalkActivity talk = openTalk(bob, "Bob");
		EditText editor = talk.findViewById(R.id.editor);
		// A click with the editor empty must send nothing; the single frame counted at the end
		// proves it.
		talk.findViewById(R.id.send).performClick();
		editor.setText("a".repeat(150));
		editor.append("b");
		// The editor caps input at 150, so the appended "b" is dropped and the length stays 150.
		assertEquals(150, editor.getText().length());
		send(() -> talk.findViewById(R.id.send).performClick(), () -> TalkRecordDao.getInstance().getUserMaxTalkId(bob) > 0);
		idleUntil(() -> "已发送".equals(stateOf(talk.getListView(), 0)));
		assertEquals(1, talk.getListView().getAdapter().getCount());
		// Exactly one frame with cmd 1 reached the server, the 150-character text, so the empty
		// click sent nothing.
		assertEquals(1, MouMouServer.frames().stream().filter(f -> f.cmd == 1).count());
	}
}
