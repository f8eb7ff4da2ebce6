/*
 * Covers a message that cannot reach the server. The test builds Wi-Fi and mobile networks on the
 * connectivity manager, takes mobile down with a connectivity broadcast, sends a text, and fires
 * the alarm that the send scheduled; the row must turn failed with stored state 5. After the
 * network returns, tapping the row sends the text again under a new seq, which Bob's client must
 * receive and the store must record with state 1. The second test points the chat server at a
 * closed port and checks that after the background broadcast no retry connects.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.TalkRecordDao;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import moumou.server.ChatClient;
import moumou.server.Frame;
import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * J17: a message sent while the chat connection is down turns failed when its 30 s alarm fires;
 * a tap sends it again.
 */
public class ResendTest extends ChatTest {

	@Test
	public void unansweredMessageFailsAfterItsAlarmAndATapResendsIt() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		ChatClient bobClient = peer(bob);
		TalkActivity talk = openTalk(bob, "Bob");
		ListView list = talk.getListView();
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo network = deviceNetworks((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// the system's sticky connectivity state, then the network goes away
		connectivityChanged(app);
		// The manager hands out this same NetworkInfo object, so the broadcast that follows sees
		// the mobile network down.
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		connectivityChanged(app);
		// The service must drop its connection before the send, so the message has nowhere to go.
		idleUntil(() -> !MouMouServer.connectedUids().contains(me));

		((EditText) talk.findViewById(R.id.editor)).setText("are you there?");
		talk.findViewById(R.id.send).performClick();
		idleUntil(() -> "正发送".equals(stateOf(list, 0)));
		// Kept to prove later that the resend uses a new seq.
		String seq = seqOfRow(list, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		idleUntil(() -> !alarms.getScheduledAlarms().isEmpty());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		// Allows up to 5 s between scheduling and this check: scheduled at time t for t + 30000
		// ms, a check 2 s later sees a delay of 28000.
		assertTrue(delay > 25000 && delay <= 30000);
		// fireAlarm delivers the alarm now, without waiting the 30 s.
		alarms.fireAlarm(alarm);
		idleUntil(() -> "发送失败".equals(stateOf(list, 0)));
		// The stored state for the original seq is 5 once the row shows the failed text.
		assertEquals(5, TalkRecordDao.getInstance().getStateBySeq(seq));

		shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		connectivityChanged(app);
		idleUntil(() -> MouMouServer.connectedUids().contains(me));
		// a seq holds the time to the second; the resend comes 30 s later in use
		Thread.sleep(1000);
		// The tap runs inside send(), so the server's reply cannot come before the app stores the
		// new seq; the wait ends when row 0 holds a seq other than the old one.
		send(() -> list.performItemClick(list.getChildAt(0), 0, 0), () -> !seq.equals(seqOfRow(list, 0)));
		idleUntil(() -> "已发送".equals(stateOf(list, 0)));
		// Bob's client gets the resent text under the new seq, and the store gives that seq state
		// 1.
		Frame got = bobClient.await(3, 1, 5000);
		assertEquals("are you there?", got.body().getString("content"));
		assertNotEquals(seq, got.body().getString("seq"));
		assertEquals(1, TalkRecordDao.getInstance().getStateBySeq(got.body().getString("seq")));
	}

	@Test
	public void noChatConnectionIsMadeInTheBackground() throws Exception {
		int port;
		// The OS picks a free port, and the socket is closed at once, so a connect to it is
		// refused.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		me = signIn(ANN);
		// Set before startChat, so the service's first attempt goes to the closed port.
		Config.getInstance().setChatServer("[{\"server\":\"127.0.0.1\",\"port\":" + port + "}]");
		startChat();
		// the first attempt is refused; the next would come 3 s later
		Thread.sleep(500);
		// The background broadcast comes after the first refused attempt and before the next one
		// is due.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.moumou.action.BACKGROUND"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Listening on the port only now, with a 4 s timeout longer than the 3 s retry, so a
		// timed-out accept shows that no retry came in.
		try (ServerSocket chat = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			chat.setSoTimeout(4000);
			assertThrows(SocketTimeoutException.class, chat::accept);
		}
	}

	private static void connectivityChanged(Context app) {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling at once runs the receivers before the test's next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Wi-Fi off and a mobile network on, named as on a device; returns the mobile one. */
	private static NetworkInfo deviceNetworks(ConnectivityManager cm) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// Set by reflection so each network reports the type name it would have on a device.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Mobile is the active network, and it is the object returned for the test to switch.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		return mobile;
	}

	private static String seqOfRow(ListView list, int position) {
		// Reads the seq of the adapter's item, not of a shown view.
		return ((im.moumou.model.TalkItem) list.getAdapter().getItem(position)).seq;
	}
}
