// Stand-in for the Tencent Weibo SDK (service side): keeps accounts, follows and sessions in memory; not the real SDK.
package com.tencent.weibo.sdk.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Tencent Weibo service and the device (its signed-in account, whether the Tencent Weibo client is
 * installed) behind the stand-in SDK classes. A run or test fills it with {@link #load(String)}; the SDK
 * classes call the rest. Answers are null for an unknown session.
 */
public class TencentWeiboStandIn {

    /** Seconds a session from sign-in lasts. */
    public static final long EXPIRES_IN = 30L * 24 * 3600;

    private static final Map<String, JSONObject> sUsers = new LinkedHashMap<String, JSONObject>();
    private static final List<String[]> sFollows = new ArrayList<String[]>();
    private static final Map<String, String> sTokens = new HashMap<String, String>();
    private static String sSignedIn;
    private static boolean sClientInstalled;

    /**
     * Replaces all data. JSON object, every key optional:
     * "users": [{"name": account name, "openid", "nick", "sex" (1 male, 2 female), "headurl", any other
     * field}] (shown as given, plus "fansnum" and "idolnum"); "follows": [["a", "b"]] (name a listens to
     * name b); "tokens": {"token": "name"} (sessions already issued); "signed_in": name of the account
     * signed in on the device (absent: none); "client_installed": whether the Tencent Weibo client is on
     * the device (default true; false sends sign-in to the Authorize screen).
     */
    public static synchronized void load(String json) {
        sUsers.clear();
        sFollows.clear();
        sTokens.clear();
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            sUsers.put(user.getString("name"), user);
        }
        JSONArray follows = data.getJSONArray("follows");
        for (int i = 0; follows != null && i < follows.size(); i++) {
            JSONArray pair = follows.getJSONArray(i);
            sFollows.add(new String[] {pair.getString(0), pair.getString(1)});
        }
        JSONObject tokens = data.getJSONObject("tokens");
        if (tokens != null) {
            for (String token : tokens.keySet()) {
                sTokens.put(token, tokens.getString(token));
            }
        }
        sSignedIn = data.getString("signed_in");
        sClientInstalled = !Boolean.FALSE.equals(data.getBoolean("client_installed"));
    }

    public static synchronized boolean isClientInstalled() {
        return sClientInstalled;
    }

    /** Name of the account signed in on the device, or null. */
    public static synchronized String signedInName() {
        return sUsers.containsKey(sSignedIn) ? sSignedIn : null;
    }

    /** A new session of the named account. */
    public static synchronized WeiboToken issueToken(String name) {
        WeiboToken token = new WeiboToken();
        token.accessToken = UUID.randomUUID().toString().replace("-", "");
        token.expiresIn = EXPIRES_IN;
        token.openID = sUsers.get(name).getString("openid");
        sTokens.put(token.accessToken, name);
        return token;
    }

    /** {"data": the session's account}. */
    public static synchronized JSONObject userInfo(String token) {
        String me = sTokens.get(token);
        return me == null ? null : data(user(me));
    }

    /** {"data": {"info": [accounts]}} for openids joined by "_". */
    public static synchronized JSONObject userInfos(String token, String fopenids) {
        if (!sTokens.containsKey(token)) {
            return null;
        }
        JSONArray info = new JSONArray();
        for (String openid : fopenids.split("_")) {
            String name = byOpenId(openid);
            if (name != null) {
                info.add(user(name));
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("info", info);
        return data(result);
    }

    /** The accounts the session's account listens to, a page from start. */
    public static synchronized JSONObject idolList(String token, int start, int reqnum) {
        String me = sTokens.get(token);
        return me == null ? null : data(page(idols(me), start, reqnum));
    }

    /**
     * The accounts that listen to each other with the one named (by name, else by fopenid, else the
     * session's account), a page from start.
     */
    public static synchronized JSONObject mutualList(String token, String name, String fopenid, int start, int reqnum) {
        String me = sTokens.get(token);
        if (me == null) {
            return null;
        }
        String who = name != null && name.length() > 0 ? name
                : fopenid != null && fopenid.length() > 0 ? byOpenId(fopenid) : me;
        List<String> mutual = new ArrayList<String>();
        for (String idol : idols(who)) {
            if (idols(idol).contains(who)) {
                mutual.add(idol);
            }
        }
        return data(page(mutual, start, reqnum));
    }

    private static String byOpenId(String openid) {
        for (JSONObject user : sUsers.values()) {
            if (openid.equals(user.getString("openid"))) {
                return user.getString("name");
            }
        }
        return null;
    }

    private static List<String> idols(String name) {
        List<String> names = new ArrayList<String>();
        for (String[] follow : sFollows) {
            if (follow[0].equals(name) && sUsers.containsKey(follow[1])) {
                names.add(follow[1]);
            }
        }
        return names;
    }

    private static JSONObject user(String name) {
        int fans = 0;
        for (String[] follow : sFollows) {
            if (follow[1].equals(name)) {
                fans++;
            }
        }
        JSONObject user = new JSONObject(true);
        user.putAll(sUsers.get(name));
        user.put("fansnum", fans);
        user.put("idolnum", idols(name).size());
        return user;
    }

    /** "hasnext" is 0 while more follow, 1 at the end. */
    private static JSONObject page(List<String> names, int start, int reqnum) {
        JSONArray info = new JSONArray();
        for (int i = start; i < names.size() && i < start + reqnum; i++) {
            info.add(user(names.get(i)));
        }
        JSONObject page = new JSONObject(true);
        page.put("hasnext", start + reqnum < names.size() ? 0 : 1);
        page.put("nextstartpos", start + info.size());
        page.put("info", info);
        return page;
    }

    private static JSONObject data(JSONObject data) {
        JSONObject result = new JSONObject(true);
        result.put("data", data);
        return result;
    }
}
