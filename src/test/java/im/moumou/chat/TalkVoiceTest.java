/*
 * Tests voice messages recorded by holding a touch on the talk screen in record mode. Holding
 * starts a recording, the test writes clip bytes into the recorder's file, then releasing sends
 * the clip, which the peer must get byte for byte. Received clips play with a countdown taken from
 * the player's duration and hide when done; an unreadable clip still ends the read, and a clip
 * held under a second is dropped with a toast. Timing uses both real sleeps and Robolectric's main
 * looper clock, because the app measures clip length with the wall clock.
 */
package im.moumou.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import im.moumou.R;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.TalkRecordDao;
import im.moumou.model.TalkItem;

import moumou.server.ChatClient;
import moumou.server.Frame;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * J15: voice messages, recorded by holding in record mode, played by the receiver.
 */
public class TalkVoiceTest extends ChatTest {

	@Test
	public void heldClipIsSentAndReceivedClipPlays() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		ChatClient bobClient = peer(bob);
		TalkActivity talk = openTalk(bob, "Bob");
		ListView list = talk.getListView();
		// The audio button switches the input to record mode, so a later touch on the screen
		// records.
		talk.findViewById(R.id.audio).performClick();

		byte[] clip = "#!AMR\n clip".getBytes();
		// Held for 1500 ms, which is long enough to be kept.
		hold(talk, clip, 1500);
		send(() -> release(talk), () -> TalkRecordDao.getInstance().getUserMaxTalkId(bob) > 0);
		idleUntil(() -> "已发送".equals(stateOf(list, 0)));
		Frame got = bobClient.await(3, 1, 5000);
		assertEquals(3, got.body().getIntValue("messageType"));
		// The peer's binary must match the written clip byte for byte.
		assertArrayEquals(clip, got.binary);

		// Every clip the player opens reports a 2000 ms duration, which becomes the countdown of 2
		// checked below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		sendMedia(bob, me, 3, "#!AMR\n reply".getBytes());
		idleUntil(() -> list.getAdapter().getCount() == 2 && "未读".equals(stateOf(list, 1)));
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.performItemClick(row, 1, 1);
		TextView countDown = row.findViewById(R.id.voice_count_down);
		idleUntil(() -> countDown.getVisibility() == View.VISIBLE && "2".equals(countDown.getText().toString()));
		idleUntil(() -> row.findViewById(R.id.voice_message_container).getVisibility() == View.GONE);
		assertEquals(2, bobClient.await(2, 1, 5000).body().getIntValue("status"));
	}

	/** A received clip the player cannot read: the bubble comes back and the row is done reading. */
	@Test
	public void unreadableClipEndsTheRead() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		TalkActivity talk = openTalk(bob, "Bob");
		ListView list = talk.getListView();
		sendMedia(bob, me, 3, "#!AMR\n reply".getBytes());
		idleUntil(() -> "未读".equals(stateOf(list, 0)));
		TalkItem item = (TalkItem) list.getAdapter().getItem(0);
		// Makes the player fail with an IOException when it is given this item's file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(item.voiceUrl), new IOException("unreadable"));
		View row = list.getChildAt(0 - list.getFirstVisiblePosition());
		list.performItemClick(row, 0, 0);
		idleUntil(() -> row.findViewById(R.id.voice_message_container).getVisibility() == View.GONE);
		// Even after the failure the row's outer wrapper stays visible and only the voice bubble
		// is hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.container_wrapper).getVisibility());
	}

	@Test
	public void clipUnderOneSecondIsDropped() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		TalkActivity talk = openTalk(bob, "Bob");
		talk.findViewById(R.id.audio).performClick();
		// Held for 200 ms, under the one-second minimum.
		hold(talk, "#!AMR\n short".getBytes(), 200);
		release(talk);
		idleUntil(() -> talk.getString(R.string.wrong_record_length).equals(ShadowToast.getTextOfLatestToast()));
		// Idles one more second so a late send, if any, would have shown up as a row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, talk.getListView().getAdapter().getCount());
	}

	/** Holds on the screen for heldMillis; the recorder's file gets data, as MediaRecorder would write it. */
	private static void hold(TalkActivity talk, byte[] data, long heldMillis) throws Exception {
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 600, 0));
		// Lets the press start the recorder, which sets mCurrentVoiceUrl before the file is
		// written.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		try (FileOutputStream out = new FileOutputStream(talk.mCurrentVoiceUrl)) {
			out.write(data);
		}
		// the app times the clip with the wall clock
		Thread.sleep(heldMillis);
		// Advances the looper by the same span so delayed work tied to the hold runs too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
	}

	private static void release(TalkActivity talk) {
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 600, 0));
		// Idling after the release lets the app finish recording and send or drop the clip.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
