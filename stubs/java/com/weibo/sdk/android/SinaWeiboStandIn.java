// Stand-in for the Sina Weibo SDK (service side): keeps accounts, follows, statuses, tags and sessions in memory; not the real SDK.
package com.weibo.sdk.android;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The Weibo service and the device's signed-in account behind the stand-in SDK classes.
 * A run or test fills it with {@link #load(String)}; the SDK classes call the rest.
 */
public class SinaWeiboStandIn {

    /** Seconds a session from sign-in lasts, handed over as expires_in. */
    public static final long EXPIRES_IN = 30L * 24 * 3600;

    private static final Map<Long, JSONObject> sUsers = new LinkedHashMap<Long, JSONObject>();
    private static final List<long[]> sFollows = new ArrayList<long[]>();
    private static final List<JSONObject> sStatuses = new ArrayList<JSONObject>();
    private static final Map<Long, List<String>> sTags = new HashMap<Long, List<String>>();
    private static final List<String> sTagNames = new ArrayList<String>();
    private static final Map<String, Long> sTokens = new HashMap<String, Long>();
    private static long sSignedIn;

    /**
     * Replaces all data. JSON object, every key optional:
     * "users": [{"id": long, "name", "gender" m/f/n, "avatar_large", "description", "location", "verified",
     * "verified_reason", "verified_type", "profile_url", any other field}] (shown as given, plus the counts);
     * "follows": [[a, b]] (a follows b); "statuses": [{"uid", "text", "created_at", "thumbnail_pic",
     * "original_pic", "retweeted_status"}] oldest first; "tags": {"uid": ["tag", ...]};
     * "tokens": {"token": uid} (sessions already issued); "signed_in": uid of the account signed in on the
     * device (absent or 0: none).
     */
    public static synchronized void load(String json) {
        sUsers.clear();
        sFollows.clear();
        sStatuses.clear();
        sTags.clear();
        sTagNames.clear();
        sTokens.clear();
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            sUsers.put(user.getLong("id"), user);
        }
        JSONArray follows = data.getJSONArray("follows");
        for (int i = 0; follows != null && i < follows.size(); i++) {
            JSONArray pair = follows.getJSONArray(i);
            sFollows.add(new long[] {pair.getLongValue(0), pair.getLongValue(1)});
        }
        JSONArray statuses = data.getJSONArray("statuses");
        for (int i = 0; statuses != null && i < statuses.size(); i++) {
            addStatus(statuses.getJSONObject(i));
        }
        JSONObject tags = data.getJSONObject("tags");
        if (tags != null) {
            for (String uid : tags.keySet()) {
                List<String> names = tags.getJSONArray(uid).toJavaList(String.class);
                sTags.put(Long.valueOf(uid), names);
                for (String name : names) {
                    if (!sTagNames.contains(name)) {
                        sTagNames.add(name);
                    }
                }
            }
        }
        JSONObject tokens = data.getJSONObject("tokens");
        if (tokens != null) {
            for (String token : tokens.keySet()) {
                sTokens.put(token, tokens.getLong(token));
            }
        }
        sSignedIn = data.getLongValue("signed_in");
    }

    /**
     * Signs in the device's account: a new session as the SSO result Bundle (access_token, expires_in, uid),
     * or null when no account is signed in on the device.
     */
    public static synchronized Bundle signIn() {
        if (!sUsers.containsKey(sSignedIn)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sTokens.put(token, sSignedIn);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        values.putString("uid", String.valueOf(sSignedIn));
        return values;
    }

    /**
     * Answers one API request (url under https://api.weibo.com/2/) for the session named by the
     * "access_token" parameter.
     */
    public static synchronized String answer(String url, WeiboParameters params) throws WeiboException {
        String path = url.substring(url.indexOf("/2/") + 3);
        String token = params.getValue("access_token");
        // Sessions never expire here. Any token still in sTokens is accepted however old, while
        // the real service refuses expired tokens.
        Long me = token == null ? null : sTokens.get(token);
        if (me == null) {
            throw new WeiboException("invalid_access_token");
        }
        if (path.equals("account/end_session.json")) {
            sTokens.remove(token);
            return user(me).toJSONString();
        } else if (path.equals("users/show.json")) {
            return user(num(params, "uid")).toJSONString();
        } else if (path.equals("friendships/friends.json")) {
            List<Long> ids = following(num(params, "uid"));
            int count = (int) num(params, "count");
            int cursor = (int) num(params, "cursor");
            return usersPage(ids, cursor, count, cursor + count < ids.size() ? cursor + count : 0);
        } else if (path.equals("friendships/friends/bilateral.json")) {
            long uid = num(params, "uid");
            List<Long> ids = new ArrayList<Long>();
            for (long id : following(uid)) {
                if (following(id).contains(uid)) {
                    ids.add(id);
                }
            }
            int count = (int) num(params, "count");
            int page = (int) num(params, "page");
            return usersPage(ids, (page - 1) * count, count, page * count < ids.size() ? page + 1 : 0);
        } else if (path.equals("statuses/user_timeline.json")) {
            return timeline(num(params, "uid"), num(params, "since_id"), num(params, "max_id"),
                    (int) num(params, "count"), (int) num(params, "page"));
        } else if (path.equals("statuses/upload_url_text.json")) {
            JSONObject status = new JSONObject(true);
            status.put("uid", me);
            status.put("text", params.getValue("status"));
            if (params.getValue("url") != null) {
                status.put("thumbnail_pic", params.getValue("url"));
                status.put("original_pic", params.getValue("url"));
            }
            return show(addStatus(status)).toJSONString();
        } else if (path.equals("tags.json")) {
            List<String> names = sTags.get(num(params, "uid"));
            JSONArray tags = new JSONArray();
            int count = (int) num(params, "count");
            int from = ((int) num(params, "page") - 1) * count;
            for (int i = from; names != null && i < names.size() && i < from + count; i++) {
                JSONObject tag = new JSONObject(true);
                // Tag ids here are positions in sTagNames counted from 1, in the order tags first
                // appear during load. For example, tags {"1": ["a", "b"], "2": ["b", "c"]} give
                // a=1, b=2 and c=3, where the real service has its own ids.
                tag.put(String.valueOf(sTagNames.indexOf(names.get(i)) + 1), names.get(i));
                tags.add(tag);
            }
            return tags.toJSONString();
        }
        throw new WeiboException("unknown api: " + path);
    }

    private static long num(WeiboParameters params, String key) {
        return Long.parseLong(params.getValue(key));
    }

    private static JSONObject user(long uid) throws WeiboException {
        JSONObject stored = sUsers.get(uid);
        if (stored == null) {
            throw new WeiboException("User does not exists!");
        }
        int followers = 0;
        for (long[] follow : sFollows) {
            if (follow[1] == uid) {
                followers++;
            }
        }
        int statuses = 0;
        for (JSONObject status : sStatuses) {
            if (status.getLongValue("uid") == uid) {
                statuses++;
            }
        }
        JSONObject user = new JSONObject(true);
        user.put("id", uid);
        user.put("profile_url", "u/" + uid);
        user.put("verified", false);
        user.put("verified_type", -1);
        user.putAll(stored);
        user.put("followers_count", followers);
        user.put("friends_count", following(uid).size());
        user.put("statuses_count", statuses);
        return user;
    }

    private static List<Long> following(long uid) {
        List<Long> ids = new ArrayList<Long>();
        for (long[] follow : sFollows) {
            if (follow[0] == uid && sUsers.containsKey(follow[1])) {
                ids.add(follow[1]);
            }
        }
        return ids;
    }

    private static String usersPage(List<Long> ids, int from, int count, int nextCursor) throws WeiboException {
        JSONArray users = new JSONArray();
        for (int i = Math.max(from, 0); i < ids.size() && i < from + count; i++) {
            users.add(user(ids.get(i)));
        }
        JSONObject page = new JSONObject(true);
        page.put("users", users);
        page.put("next_cursor", nextCursor);
        page.put("total_number", ids.size());
        return page.toJSONString();
    }

    /** Newest first; since_id and max_id of 0 mean no bound. */
    private static String timeline(long uid, long sinceId, long maxId, int count, int page) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = sStatuses.size() - 1; i >= 0; i--) {
            JSONObject status = sStatuses.get(i);
            long id = status.getLongValue("id");
            if (status.getLongValue("uid") == uid && id > sinceId && (maxId == 0 || id <= maxId)) {
                all.add(status);
            }
        }
        JSONArray statuses = new JSONArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            statuses.add(show(all.get(i)));
        }
        JSONObject result = new JSONObject(true);
        result.put("statuses", statuses);
        result.put("total_number", all.size());
        return result.toJSONString();
    }

    private static JSONObject addStatus(JSONObject fields) {
        JSONObject status = new JSONObject(true);
        status.put("id", 0L);
        status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
        status.putAll(fields);
        // Ids count from 1 in the order statuses are added, and any id given in fields is
        // replaced. So since_id and max_id compare by that order, unlike the real service's large
        // ids.
        status.put("id", (long) sStatuses.size() + 1);
        sStatuses.add(status);
        return status;
    }

    private static JSONObject show(JSONObject status) {
        JSONObject shown = new JSONObject(true);
        shown.putAll(status);
        shown.remove("uid");
        return shown;
    }
}
