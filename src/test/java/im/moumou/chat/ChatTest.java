/*
 * Sets up chat tests against the local server: the app's user Ann signs in through Sina, the chat
 * service is built from the intent the sign-in recorded, and other users are made on the server
 * through its HTTP command endpoint or a raw chat socket. Order matters: me must be set by
 * signInAndConnect or signIn before addMatch, openTalk or sending as me. Small view helpers read
 * list rows either from the shown children (stateOf) or from fresh adapter views (row, rowNames,
 * numberOf). stopChat closes the peer client and destroys the service after each test.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import im.moumou.AppTest;
import im.moumou.R;
import im.moumou.activity.FeedActivity;
import im.moumou.activity.HomeActivity;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.MessageFeedDao;
import im.moumou.protocol.TCPCommunicationService;

import moumou.server.ChatClient;
import moumou.server.MouMouServer;
import moumou.server.Store;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Chat tests: the app's user (Sina 1001) signed in with the chat service running as the app
 * starts it, other users as a second client of the replacement server.
 */
public abstract class ChatTest extends AppTest {

	/** Sina: Ann (1001), signed in on the device. */
	protected static final String ANN = "{\"users\":[{\"id\":1001,\"name\":\"Ann\",\"gender\":\"f\"}],\"signed_in\":1001}";

	/**
	 * The server uid of the signed-in user; set by signInAndConnect, or by a subclass that signs
	 * in itself.
	 */
	protected int me;
	/**
	 * Null until startChat; stopChat destroys it.
	 */
	private ServiceController<TCPCommunicationService> service;
	/**
	 * Holds the last client made by peer(), the one stopChat closes.
	 */
	private ChatClient peer;

	/** Signs in, creates the chat service from the intent sign-in started, and waits for its chat login. */
	protected void signInAndConnect() {
		me = signIn(ANN);
		startChat();
		// Ends when the server lists me as connected, that is when the service's chat login has
		// reached it.
		idleUntil(() -> MouMouServer.connectedUids().contains(me));
	}

	/** Creates the chat service from the intent sign-in started. */
	protected void startChat() {
		// getNextStartedService removes the recorded intent, so a second startChat would get the
		// next one, or null.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand runs with flags 0 and start id 1.
		service = Robolectric.buildService(TCPCommunicationService.class, started).create().startCommand(0, 1);
	}

	/**
	 * Sends through the app (action), idling until the app stored its message (stored), while the
	 * chat server holds its frames: over a real network the server's reply comes after that. The
	 * app stores a message only after handing it to the connection, so an instant reply could come
	 * first and be lost.
	 */
	protected static void send(Runnable action, BooleanSupplier stored) {
		// The Store lock is held for the whole wait, up to 30 s of idleUntil.
		synchronized (Store.class) {
			action.run();
			idleUntil(stored);
		}
	}

	/** A registered user (Sina userID) that greeted me with comment (null: a plain like). */
	protected static int addGreeter(String userID, String name, String comment) {
		// The last argument, 2, is passed on to the server as it stands.
		int uid = MouMouServer.addUser("sina_weibo", userID, name, 2);
		JSONObject like = new JSONObject();
		// A like from the new uid aimed at Sina user 1001, Ann; with no comment key it is a plain
		// like.
		like.put("id", uid);
		like.put("friendUserID", "1001");
		like.put("source", "sina_weibo");
		if (comment != null) like.put("comment", comment);
		post("like", like);
		return uid;
	}

	/** A registered user matched with me: both liked each other. */
	protected int addMatch(String userID, String name) {
		int uid = addGreeter(userID, name, null);
		JSONObject like = new JSONObject();
		// The like back from me to the greeter's Sina id; this needs me set, which is why this
		// helper is not static.
		like.put("id", me);
		like.put("friendUserID", userID);
		like.put("source", "sina_weibo");
		post("like", like);
		return uid;
	}

	/** The other user's chat client, logged in; closed after the test. */
	protected ChatClient peer(int uid) throws Exception {
		peer = new ChatClient(uid);
		return peer;
	}

	/**
	 * Sends a photo (type 2) or voice (type 3) message from one user to another as that user's app
	 * would (cmd 1: seq and messageType, then the bytes); returns once the server replied.
	 */
	protected static void sendMedia(int from, int to, int type, byte[] data) throws Exception {
		// A random seq makes each call's message distinct.
		byte[] json = ("{\"seq\":\"" + UUID.randomUUID() + "\",\"messageType\":" + type + "}").getBytes(StandardCharsets.UTF_8);
		try (Socket s = new Socket("127.0.0.1", MouMouServer.chatPort())) {
			// The header is four ints and two shorts, 20 bytes: from, to, body length, JSON
			// length, then 1 and 1. With 60 bytes of JSON and 1000 of data the buffer is 1080
			// bytes, the third int 1060 and the fourth 60.
			s.getOutputStream().write(ByteBuffer.allocate(20 + json.length + data.length).putInt(from).putInt(to)
					.putInt(json.length + data.length).putInt(json.length).putShort((short) 1).putShort((short) 1)
					.put(json).put(data).array());
			// Blocks until 20 bytes arrive; an earlier close by the server throws EOFException,
			// and the socket is closed on both paths.
			new DataInputStream(s.getInputStream()).readFully(new byte[20]);
		}
	}

	/** Posts a command to the replacement server as another client would. */
	protected static void post(String cmd, JSONObject value) {
		try {
			// A form POST with cmd and the URL-encoded JSON as value.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MouMouServer.HTTP_PORT + "/moumou").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("cmd=" + cmd + "&value=" + URLEncoder.encode(value.toJSONString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response finishes the exchange before the caller goes on; an error
			// status makes getInputStream throw, which comes out as IllegalStateException.
			c.getInputStream().readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** TalkActivity with the extras FeedActivity gives it for a matched user. */
	protected static TalkActivity openTalk(int uid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		// An empty url and a null source, as those extras are passed.
		intent.putExtra("url", "");
		intent.putExtra("source", (String) null);
		return Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
	}

	/** The state text of the chat row at the adapter position (the view the list shows). */
	protected static String stateOf(ListView list, int position) {
		// Null while the list has no adapter or fewer items than position + 1, so an idleUntil
		// condition on it stays false instead of throwing.
		if (list.getAdapter() == null || list.getAdapter().getCount() <= position) return null;
		// Child indexes count from the first visible row; a row off screen gives a null child and
		// so null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row == null ? null : ((TextView) row.findViewById(R.id.state)).getText().toString();
	}

	/** The list's row at position, laid out. */
	protected static View row(ListView list, int position) {
		// A new view from the adapter, not the shown child, so it works for rows off screen too;
		// stateOf is the one that reads what is shown.
		return list.getAdapter().getView(position, null, list);
	}

	/** Builds the activity another one started, as the system would. */
	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Removes the recorded intent; with nothing started this is null and the next line throws
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Home, as the app opens it after sign-in, on its chat tab (FeedActivity). */
	protected static FeedActivity chatTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tab 2 is the chat tab; the RealTabs shadow creates its activity and reports it as
		// current.
		home.getTabHost().setCurrentTab(2);
		return (FeedActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Names in adapter order, read from new row views.
	 */
	protected static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	protected static int indexOf(ListView list, String name) {
		// -1 when no row has that name.
		return rowNames(list).indexOf(name);
	}

	protected static String numberOf(ListView list, String name) {
		TextView number = row(list, indexOf(list, name)).findViewById(R.id.number);
		// A hidden count reads as "", so tests can compare it with a string in both cases.
		return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
	}

	@After
	public void stopChat() throws Exception {
		// The peer is closed before the service is destroyed.
		if (peer != null) peer.close();
		if (service != null) service.destroy();
	}
}
