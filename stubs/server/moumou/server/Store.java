// Replacement MouMou server for tests and the start: the in-memory state (users, likes, passes, matches, friend lists, uploads) and the lookups on it.
package moumou.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Every read and change of the state holds the lock of this class. A user is addressed by uid in
 * chat and by a social identity (source, userID) in likes, passes and friend lists.
 */
public final class Store {

	public static class User {
		public final int uid;
		/** The identity the user first signed in with. */
		public final String source, userID;
		/** source → social user id, the first identity included. */
		public final Map<String, String> socials = new LinkedHashMap<String, String>();
		/** userName, userGender, userHeadImageURL, userVerified, userFollowers and every key updateProfile sent. */
		public final JSONObject fields = new JSONObject();
		/** Friend entries from biFriend: source, userID, userName, userGender, userHeadImageURL, homePage. */
		public final List<JSONObject> friends = new ArrayList<JSONObject>();
		public boolean hasProfile;
		/** null until a position is known. */
		public Double lat, lon;
		public Date lastOpen;
		/** androidToken: appid, channel_id, user_id. */
		public JSONObject push;
		/** recommend and nearbyFriends → the last page of it given to the user. */
		final Map<String, Integer> pages = new LinkedHashMap<String, Integer>();

		User(int uid, String source, String userID) {
			this.uid = uid;
			this.source = source;
			this.userID = userID;
			socials.put(source, userID);
		}

		/** The field as text, "" when missing (the client requires some of them). */
		public String text(String key) {
			String s = fields.getString(key);
			return s == null ? "" : s;
		}

		public int gender() {
			return fields.getIntValue("userGender");
		}
	}

	public static class Like {
		public final int id, from;
		public final String source, userID;
		public String comment;
		public int sameFriends;
		public final Date time = new Date();

		Like(int id, int from, String source, String userID) {
			this.id = id;
			this.from = from;
			this.source = source;
			this.userID = userID;
		}
	}

	public static class Pass {
		public final int from;
		public final String source, userID;

		Pass(int from, String source, String userID) {
			this.from = from;
			this.source = source;
			this.userID = userID;
		}
	}

	public static class Match {
		public final int a, b;
		public final Date time = new Date();
		/** The match time, then the time of the last chat message between the two. */
		public Date lastMessageTime = time;

		Match(int a, int b) {
			this.a = a;
			this.b = b;
		}

		public int other(int uid) {
			return uid == a ? b : a;
		}
	}

	public static class Upload {
		public final String name, fileName, url;
		public final int uid;
		public final byte[] data;

		Upload(String name, String fileName, String url, int uid, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.url = url;
			this.uid = uid;
			this.data = data;
		}
	}

	static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	static final List<Like> likes = new ArrayList<Like>();
	static final List<Pass> passes = new ArrayList<Pass>();
	static final List<Match> matches = new ArrayList<Match>();
	static final List<Upload> uploads = new ArrayList<Upload>();
	/** socialToken: source → the last token sent. */
	static final Map<String, String> tokens = new LinkedHashMap<String, String>();
	static int nextUid = 1, nextLikeId = 1;

	static void clear() {
		users.clear();
		likes.clear();
		passes.clear();
		matches.clear();
		uploads.clear();
		tokens.clear();
		nextUid = 1;
		nextLikeId = 1;
	}

	static User newUser(String source, String userID) {
		User u = new User(nextUid++, source, userID);
		users.put(u.uid, u);
		return u;
	}

	/** The user holding the identity, or null. */
	static User bySocial(String source, String userID) {
		for (User u : users.values()) {
			if (is(u, source, userID)) return u;
		}
		return null;
	}

	/** The user holding that social user id in any source, or null. */
	static User byUserID(String userID) {
		for (User u : users.values()) {
			if (userID != null && u.socials.containsValue(userID)) return u;
		}
		return null;
	}

	static boolean is(User u, String source, String userID) {
		return userID != null && userID.equals(u.socials.get(source));
	}

	static boolean liked(User from, User to) {
		for (Like l : likes) {
			if (l.from == from.uid && is(to, l.source, l.userID)) return true;
		}
		return false;
	}

	static boolean passed(User from, User to) {
		for (Pass p : passes) {
			if (p.from == from.uid && is(to, p.source, p.userID)) return true;
		}
		return false;
	}

	static Match match(int a, int b) {
		for (Match m : matches) {
			if (m.a == a && m.b == b || m.a == b && m.b == a) return m;
		}
		return null;
	}

	/** Likes to the person: to any identity of the user when registered, else to that identity. */
	static List<Like> likesTo(String source, String userID) {
		User u = bySocial(source, userID);
		List<Like> result = new ArrayList<Like>();
		for (Like l : likes) {
			if (u != null ? is(u, l.source, l.userID) : Objects.equals(source, l.source) && Objects.equals(userID, l.userID)) result.add(l);
		}
		return result;
	}

	/** a's friend entries that are in b's friend list too. */
	static List<JSONObject> commonFriends(User a, User b) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject f : a.friends) {
			if (friendIndex(b, f.getString("source"), f.getString("userID")) >= 0) result.add(f);
		}
		return result;
	}

	static int friendIndex(User u, String source, String userID) {
		for (int i = 0; i < u.friends.size(); i++) {
			JSONObject f = u.friends.get(i);
			if (Objects.equals(source, f.getString("source")) && Objects.equals(userID, f.getString("userID"))) return i;
		}
		return -1;
	}

	/** Adds the entry, or replaces the one with the same (source, userID). */
	static void addFriend(User u, JSONObject friend) {
		int i = friendIndex(u, friend.getString("source"), friend.getString("userID"));
		if (i >= 0) u.friends.set(i, friend);
		else u.friends.add(friend);
	}

	/** Great-circle distance in km; -1 when a position is missing. */
	static double km(User a, User b) {
		if (a.lat == null || b.lat == null) return -1;
		double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Times as the client parses them ("yyyy-MM-dd HH:mm:ss z"), in GMT. */
	static String time(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
