// Replacement MouMou server for tests and the start: starts the HTTP (127.0.0.1:8080) and chat servers in-process and gives tests access to the state.
package moumou.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import moumou.server.Store.Like;
import moumou.server.Store.Match;
import moumou.server.Store.Pass;
import moumou.server.Store.Upload;
import moumou.server.Store.User;

/**
 * One running instance per JVM. Robolectric may load this class in more than one class loader;
 * the state lives in the class loader that started the servers last: start() there finds the
 * instance of another class loader by its thread name, stops it and binds the ports itself. So
 * every test calls start() (cheap when already running) and then reset().
 */
public final class MouMouServer {
	public static final int HTTP_PORT = 8080;
	private static final String THREAD = "moumou-server";
	private static Thread thread;
	private static HttpServer http;
	private static ChatServer chat;

	/** Starts the servers unless this class loader's instance runs; another class loader's is stopped first. */
	public static synchronized void start() {
		if (thread != null) return;
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (THREAD.equals(t.getName())) {
					t.interrupt();
					t.join();
				}
			}
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
			chat = new ChatServer();
			http.createContext("/", new Commands());
			http.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// holds the instance: interrupted by a start() in another class loader, it stops this one
		thread = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				stop();
			}
		}, THREAD);
		thread.setDaemon(true);
		thread.start();
	}

	private static synchronized void stop() {
		http.stop(0);
		chat.close();
		thread = null;
	}

	/** Clears all state: users (uids start again at 1), likes, passes, matches, uploads, chat connections, waiting and seen frames. */
	public static void reset() {
		synchronized (Store.class) {
			Store.clear();
			chat.reset();
		}
	}

	/** The chat server's TCP port on 127.0.0.1 (the chatServer command answers it). */
	public static int chatPort() {
		return chat.port();
	}

	/** Adds a registered user with a profile (as after sign-in and profile setup); returns the uid. */
	public static int addUser(String source, String userID, String name, int gender) {
		synchronized (Store.class) {
			User u = Store.newUser(source, userID);
			u.fields.put("userName", name);
			u.fields.put("userGender", gender);
			u.fields.put("userHeadImageURL", "");
			u.fields.put("userVerified", 0);
			u.fields.put("userFollowers", 0);
			u.hasProfile = true;
			return u.uid;
		}
	}

	/** Sets the user's position (degrees), as nearbyFriends stores it. */
	public static void setPosition(int uid, double lat, double lon) {
		synchronized (Store.class) {
			User u = Store.users.get(uid);
			u.lat = lat;
			u.lon = lon;
		}
	}

	/** Adds a friend to the user's list, as biFriend does. */
	public static void addFriend(int uid, String source, String userID, String name, int gender) {
		JSONObject f = new JSONObject();
		f.put("source", source);
		f.put("userID", userID);
		f.put("userName", name);
		f.put("userGender", gender);
		f.put("userHeadImageURL", "");
		synchronized (Store.class) {
			Store.addFriend(Store.users.get(uid), f);
		}
	}

	/** The user (live object), or null. */
	public static User user(int uid) {
		synchronized (Store.class) {
			return Store.users.get(uid);
		}
	}

	/** uid → user, in uid order. */
	public static Map<Integer, User> users() {
		synchronized (Store.class) {
			return new LinkedHashMap<Integer, User>(Store.users);
		}
	}

	public static List<Like> likes() {
		synchronized (Store.class) {
			return new ArrayList<Like>(Store.likes);
		}
	}

	public static List<Pass> passes() {
		synchronized (Store.class) {
			return new ArrayList<Pass>(Store.passes);
		}
	}

	public static List<Match> matches() {
		synchronized (Store.class) {
			return new ArrayList<Match>(Store.matches);
		}
	}

	public static List<Upload> uploads() {
		synchronized (Store.class) {
			return new ArrayList<Upload>(Store.uploads);
		}
	}

	/** The socialToken tokens: source → the last token sent. */
	public static Map<String, String> tokens() {
		synchronized (Store.class) {
			return new LinkedHashMap<String, String>(Store.tokens);
		}
	}

	/** Every chat frame the server received, in order. */
	public static List<Frame> frames() {
		synchronized (Store.class) {
			return new ArrayList<Frame>(chat.seen);
		}
	}

	/** Frames kept for the uid: messages (cmd 3) not yet acknowledged by cmd 7, replies (cmd 2) not yet sent. */
	public static List<Frame> waiting(int uid) {
		synchronized (Store.class) {
			List<Frame> list = chat.waiting.get(uid);
			return list == null ? new ArrayList<Frame>() : new ArrayList<Frame>(list);
		}
	}

	/** The uids bound to an open chat connection. */
	public static Set<Integer> connectedUids() {
		synchronized (Store.class) {
			return new HashSet<Integer>(chat.online.keySet());
		}
	}
}
