// Replacement MouMou server for tests and the start: the HTTP side, POST /moumou (form fields cmd and value, uploadPhoto as multipart) and GET of the uploaded photos.
package moumou.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moumou.server.Store.Like;
import moumou.server.Store.Match;
import moumou.server.Store.Upload;
import moumou.server.Store.User;

/** Answers 200 with JSON computed from the state, 4xx when a request cannot be served. */
class Commands implements HttpHandler {
	/** Users per page of recommend and nearbyFriends (direction 1: the first page, 2: the one after the last given). */
	static final int PAGE_SIZE = 10;
	static final String PHOTO_URL = "http://server.example:8080/photos/";

	/** A request that cannot be served: answered with its status. */
	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A form field: text, or a file with its name. */
	record Part(String fileName, byte[] data) {
		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/photos/")) {
				Upload upload = upload(path.substring("/photos/".length()));
				String guessed = URLConnection.guessContentTypeFromName(upload.name);
				type = guessed != null ? guessed : "application/octet-stream";
				out = upload.data;
			} else if ("POST".equals(ex.getRequestMethod()) && path.equals("/moumou")) {
				Map<String, Part> form = form(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
				Part cmd = form.get("cmd"), value = form.get("value");
				if (cmd == null || value == null) throw new Refused(400, "cmd and value needed");
				Object answer;
				synchronized (Store.class) {
					answer = run(cmd.text(), JSON.parseObject(value.text()), form.get("photo"));
				}
				out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
			} else {
				throw new Refused(404, "no such resource");
			}
		} catch (Refused e) {
			status = e.status;
			type = "text/plain; charset=utf-8";
			out = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection: a kept-alive one the server closes when idle fails the client's next request
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object run(String cmd, JSONObject v, Part photo) {
		return switch (cmd) {
		case "chatServer" -> {
			JSONArray servers = new JSONArray();
			servers.add(obj("server", "127.0.0.1", "port", MouMouServer.chatPort()));
			yield servers;
		}
		case "socialUser" -> socialUser(v);
		case "socialToken" -> {
			Store.tokens.put(v.getString("source"), v.getString("token"));
			yield new JSONObject();
		}
		case "androidToken" -> {
			me(v).push = obj("appid", v.getString("appid"), "channel_id", v.getString("channel_id"), "user_id", v.getString("user_id"));
			yield new JSONObject();
		}
		case "openApp" -> {
			me(v).lastOpen = new Date();
			yield new JSONObject();
		}
		case "updateProfile" -> {
			User me = me(v);
			v.remove("id");
			me.fields.putAll(v);
			if (v.containsKey("userName")) me.hasProfile = true;
			yield new JSONObject();
		}
		case "uploadPhoto" -> uploadPhoto(me(v), photo);
		case "getProfile" -> obj("data", profile(known(Store.byUserID(v.getString("userID")))));
		case "socialUserInfo" -> obj("data", List.of(item(known(Store.users.get(v.getIntValue("fuid"))), me(v))));
		case "commFriends" -> commFriends(me(v), Store.byUserID(v.getString("friendUserID")));
		case "recommend" -> recommend(me(v), v.getIntValue("gender"), v.getIntValue("direction"));
		case "nearbyFriends" -> nearby(me(v), v);
		case "likeList" -> likeList(me(v));
		case "like" -> like(me(v), v);
		case "pass" -> {
			User me = me(v);
			String source = v.getString("source"), userID = v.getString("friendUserID");
			if (Store.passes.stream().noneMatch(p -> p.from == me.uid && source.equals(p.source) && userID.equals(p.userID))) {
				Store.passes.add(new Store.Pass(me.uid, source, userID));
			}
			yield new JSONObject();
		}
		case "unmatchList" -> unmatchList(me(v), v.getIntValue("maxID"));
		case "matchList" -> matchList(me(v));
		case "likeFeed" -> likeFeed(me(v));
		case "friendMatchFeed" -> friendMatchFeed(me(v));
		case "biFriend" -> {
			User me = me(v);
			JSONArray friends = v.getJSONArray("friends");
			for (int i = 0; friends != null && i < friends.size(); i++) {
				JSONObject f = friends.getJSONObject(i);
				if (f.getString("source") == null) f.put("source", v.getString("source"));
				Store.addFriend(me, f);
			}
			yield new JSONObject();
		}
		default -> throw new Refused(400, "unknown cmd " + cmd);
		};
	}

	/** Finds or creates the user of the identity; with a known id, links the identity to that user. */
	private JSONObject socialUser(JSONObject v) {
		String source = v.getString("source"), userID = v.getString("userID");
		if (source == null || userID == null) throw new Refused(400, "source and userID needed");
		User u = Store.bySocial(source, userID);
		User me = Store.users.get(v.getIntValue("id"));
		if (me != null && me != u) {
			if (u != null) u.socials.remove(source);
			me.socials.put(source, userID);
			u = me;
		}
		if (u == null) u = Store.newUser(source, userID);
		if (source.equals(u.source) && userID.equals(u.userID)) {
			// the sign-in identity refreshes the social fields; name and gender only until the user set a profile
			for (String key : List.of("userHeadImageURL", "userVerified", "userFollowers", "userName", "userGender")) {
				if (v.containsKey(key) && (!u.hasProfile || !key.equals("userName") && !key.equals("userGender"))) u.fields.put(key, v.get(key));
			}
		}
		return obj("uid", u.uid, "hasProfile", u.hasProfile);
	}

	private JSONObject uploadPhoto(User me, Part photo) {
		if (photo == null) throw new Refused(400, "photo needed");
		String fileName = photo.fileName() == null ? "" : photo.fileName();
		int dot = fileName.lastIndexOf('.');
		String name = (Store.uploads.size() + 1) + (dot >= 0 ? fileName.substring(dot) : ".jpg");
		Store.uploads.add(new Upload(name, fileName, PHOTO_URL + name, me.uid, photo.data()));
		return obj("imageURL", PHOTO_URL + name);
	}

	/** The fields, verified as 1/0, userImageURLs as small/mid/origin objects. */
	private JSONObject profile(User u) {
		JSONObject data = new JSONObject(new HashMap<String, Object>(u.fields));
		data.put("verified", u.fields.containsKey("verified") ? (u.fields.getBooleanValue("verified") ? 1 : 0) : u.fields.getIntValue("userVerified"));
		JSONArray urls = u.fields.getJSONArray("userImageURLs");
		if (urls != null) {
			JSONArray images = new JSONArray();
			for (int i = 0; i < urls.size(); i++) {
				String url = urls.getString(i);
				images.add(obj("smallImageURL", url, "midImageURL", url, "originImageURL", url));
			}
			data.put("userImageURLs", images);
		}
		return data;
	}

	private JSONObject commFriends(User me, User other) {
		JSONArray data = new JSONArray();
		for (JSONObject f : other == null ? new ArrayList<JSONObject>() : Store.commonFriends(me, other)) {
			JSONObject item = new JSONObject(new HashMap<String, Object>(f));
			User registered = Store.bySocial(f.getString("source"), f.getString("userID"));
			if (registered != null) item.put("uid", registered.uid);
			data.add(item);
		}
		return obj("data", data);
	}

	/** Other users not yet liked, passed or matched by me, of the gender asked (1 female, 2 male, else all). */
	private List<User> candidates(User me, int gender) {
		List<User> list = new ArrayList<User>();
		for (User u : Store.users.values()) {
			if (u != me && (gender != 1 && gender != 2 || u.gender() == gender) && !Store.liked(me, u) && !Store.passed(me, u)
					&& Store.match(me.uid, u.uid) == null) list.add(u);
		}
		return list;
	}

	private JSONObject recommend(User me, int gender, int direction) {
		List<User> list = candidates(me, gender);
		list.sort(Comparator.comparingInt((User u) -> -Store.commonFriends(me, u).size()).thenComparingInt(u -> u.uid));
		JSONArray data = new JSONArray();
		for (User u : page(list, me, "recommend", direction)) data.add(item(u, me));
		return obj("data", data);
	}

	/** Stores the position sent (0,0 is "no fix yet"), then the located candidates, nearest first, with dis in km. */
	private JSONObject nearby(User me, JSONObject v) {
		double lat = v.getDoubleValue("lat"), lon = v.getDoubleValue("lon");
		if (lat != 0 || lon != 0) {
			me.lat = lat;
			me.lon = lon;
		}
		List<User> list = candidates(me, v.getIntValue("gender"));
		list.removeIf(u -> u.lat == null);
		list.sort(Comparator.comparingDouble((User u) -> Store.km(me, u)).thenComparingInt(u -> u.uid));
		JSONArray data = new JSONArray();
		for (User u : page(list, me, "nearbyFriends", v.getIntValue("direction"))) {
			JSONObject item = item(u, me);
			item.put("dis", Math.round(Store.km(me, u) * 10) / 10.0);
			data.add(item);
		}
		return obj("data", data);
	}

	private static List<User> page(List<User> list, User me, String cmd, int direction) {
		int page = direction == 2 ? me.pages.getOrDefault(cmd, 0) + 1 : 1;
		me.pages.put(cmd, page);
		int from = (page - 1) * PAGE_SIZE;
		return from >= list.size() ? List.of() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
	}

	/** A registered user as the client's UserItem reads it. */
	private JSONObject item(User u, User me) {
		return obj("uid", u.uid, "userID", u.userID, "source", u.source, "userName", u.text("userName"),
				"userHeadImageURL", u.text("userHeadImageURL"), "userGender", u.gender(),
				"userVerified", u.fields.getIntValue("userVerified"), "userFollowers", u.fields.getIntValue("userFollowers"),
				"likedCount", Store.likesTo(u.source, u.userID).size(), "sameFriends", Store.commonFriends(me, u).size(), "hasJoin", true);
	}

	private JSONObject likeList(User me) {
		JSONArray data = new JSONArray();
		for (Like l : Store.likes) {
			if (l.from == me.uid) data.add(obj("userID", l.userID, "source", l.source));
		}
		return obj("data", data);
	}

	/** Stores the like (one per pair); a like back from the other makes a match. */
	private JSONObject like(User me, JSONObject v) {
		String source = v.getString("source"), userID = v.getString("friendUserID");
		if (source == null || userID == null) throw new Refused(400, "source and friendUserID needed");
		Like like = null;
		for (Like l : Store.likes) {
			if (l.from == me.uid && source.equals(l.source) && userID.equals(l.userID)) like = l;
		}
		if (like == null) Store.likes.add(like = new Like(Store.nextLikeId++, me.uid, source, userID));
		if (v.containsKey("comment")) like.comment = v.getString("comment");
		like.sameFriends = v.getIntValue("sameFriends");
		User other = Store.bySocial(source, userID);
		if (other == null || !Store.liked(other, me)) return obj("matched", false);
		if (Store.match(me.uid, other.uid) == null) Store.matches.add(new Match(other.uid, me.uid));
		return obj("matched", true, "id", other.uid);
	}

	/** Likes to me above maxID from users I have not liked back, passed or matched. */
	private JSONObject unmatchList(User me, int maxID) {
		JSONArray data = new JSONArray();
		for (Like l : Store.likes) {
			User liker = Store.users.get(l.from);
			if (l.id <= maxID || !Store.is(me, l.source, l.userID) || Store.liked(me, liker) || Store.passed(me, liker)
					|| Store.match(me.uid, liker.uid) != null) continue;
			JSONObject item = obj("id", l.id, "uid", liker.uid, "userID", liker.userID, "source", liker.source,
					"userName", liker.text("userName"), "userHeadImageURL", liker.text("userHeadImageURL"), "userGender", liker.gender(),
					"createTime", Store.time(l.time), "comment", l.comment == null ? "" : l.comment,
					"sameFriends", Store.commonFriends(me, liker).size(), "userFollowers", liker.fields.getIntValue("userFollowers"));
			if (Store.km(me, liker) >= 0) item.put("dis", Math.round(Store.km(me, liker) * 10) / 10.0);
			data.add(item);
		}
		return obj("data", data);
	}

	private JSONObject matchList(User me) {
		JSONArray data = new JSONArray();
		for (Match m : Store.matches) {
			if (m.a != me.uid && m.b != me.uid) continue;
			User other = Store.users.get(m.other(me.uid));
			data.add(obj("userID", String.valueOf(other.uid), "userName", other.text("userName"),
					"userHeadImageURL", other.text("userHeadImageURL"), "userGender", other.gender(),
					"lastMessageTime", Store.time(m.lastMessageTime)));
		}
		return obj("data", data);
	}

	/** My friends that were liked: how many likes and when the last one came. */
	private JSONObject likeFeed(User me) {
		JSONArray data = new JSONArray();
		for (JSONObject f : me.friends) {
			List<Like> likes = Store.likesTo(f.getString("source"), f.getString("userID"));
			if (likes.isEmpty()) continue;
			User u = Store.bySocial(f.getString("source"), f.getString("userID"));
			data.add(obj("userID", f.getString("userID"), "source", f.getString("source"),
					"userName", u != null ? u.text("userName") : f.getString("userName"),
					"userHeadImageURL", u != null ? u.text("userHeadImageURL") : f.getString("userHeadImageURL"),
					"userGender", u != null ? u.gender() : f.getIntValue("userGender"),
					"likedCount", likes.size(), "lastMessageTime", Store.time(likes.get(likes.size() - 1).time)));
		}
		return obj("data", data);
	}

	/** How many matches my registered friends have, and the time of the last (now when none). */
	private JSONObject friendMatchFeed(User me) {
		Set<Integer> friends = new HashSet<Integer>();
		for (JSONObject f : me.friends) {
			User u = Store.bySocial(f.getString("source"), f.getString("userID"));
			if (u != null) friends.add(u.uid);
		}
		int num = 0;
		Date last = new Date();
		for (Match m : Store.matches) {
			if (friends.contains(m.a) || friends.contains(m.b)) {
				num++;
				last = m.time;
			}
		}
		return obj("num", num, "createTime", Store.time(last));
	}

	private static User me(JSONObject v) {
		return known(Store.users.get(v.getIntValue("id")));
	}

	private static User known(User u) {
		if (u == null) throw new Refused(404, "unknown user");
		return u;
	}

	private static Upload upload(String name) {
		synchronized (Store.class) {
			for (Upload u : Store.uploads) {
				if (u.name.equals(name)) return u;
			}
		}
		throw new Refused(404, "no such photo");
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	/** The fields of an x-www-form-urlencoded or multipart/form-data body. */
	static Map<String, Part> form(String contentType, byte[] body) {
		Map<String, Part> form = new HashMap<String, Part>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!boundary.find()) {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), new Part(null, value.getBytes(StandardCharsets.UTF_8)));
			}
			return form;
		}
		// parts: --boundary CRLF headers CRLF CRLF content CRLF --boundary ... --boundary--
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) form.put(name.group(1), new Part(file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, next - 2)));
			at = next;
		}
		return form;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
