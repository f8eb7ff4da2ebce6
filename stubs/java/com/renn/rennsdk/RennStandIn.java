// Stand-in for the RenRen SDK (service side): keeps users, friendships and sessions in memory; not the real SDK.
package com.renn.rennsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.BatchUserParam;
import com.renn.rennsdk.param.GetUserParam;
import com.renn.rennsdk.param.ListUserFriendParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The RenRen service and the device's signed-in account behind the stand-in SDK classes. A run or test
 * fills it with {@link #load(String)}; the SDK classes call the rest.
 */
public class RennStandIn {

    /** Seconds a session from login lasts. */
    public static final long EXPIRES_IN = 30L * 24 * 3600;

    private static final Map<Long, JSONObject> sUsers = new LinkedHashMap<Long, JSONObject>();
    private static final List<long[]> sFriends = new ArrayList<long[]>();
    private static final Map<String, Long> sTokens = new HashMap<String, Long>();
    private static long sSignedIn;

    /**
     * Replaces all data. JSON object, every key optional:
     * "users": [{"id": long, "name", "basicInformation": {"sex": "MALE"/"FEMALE"}, "avatar": [{"size": "HEAD",
     * "url"}], any other field}] (answered as given); "friends": [[a, b]] (a and b are friends, both ways);
     * "signed_in": id of the account signed in on the device (absent or 0: none).
     */
    public static synchronized void load(String json) {
        sUsers.clear();
        sFriends.clear();
        sTokens.clear();
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            sUsers.put(user.getLong("id"), user);
        }
        JSONArray friends = data.getJSONArray("friends");
        for (int i = 0; friends != null && i < friends.size(); i++) {
            JSONArray pair = friends.getJSONArray(i);
            sFriends.add(new long[] {pair.getLongValue(0), pair.getLongValue(1)});
        }
        sSignedIn = data.getLongValue("signed_in");
    }

    /** Id of the account signed in on the device, or 0 when none. */
    public static synchronized long signedIn() {
        return sUsers.containsKey(sSignedIn) ? sSignedIn : 0;
    }

    /** A new session of the account. */
    public static synchronized String issueToken(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sTokens.put(token, uid);
        return token;
    }

    public static synchronized void endSession(String token) {
        sTokens.remove(token);
    }

    /** The JSON answer to param for the session token; RennException with an error code when refused. */
    public static synchronized String answer(String token, RennParam param) throws RennException {
        if (!sTokens.containsKey(token)) {
            throw new RennException("invalid_token", "The session is unknown or ended");
        }
        if (param instanceof ListUserFriendParam) {
            ListUserFriendParam list = (ListUserFriendParam) param;
            List<Long> ids = friends(list.getUserId());
            JSONArray page = new JSONArray();
            int from = (list.getPageNumber() - 1) * list.getPageSize();
            for (int i = from; i < ids.size() && i < from + list.getPageSize(); i++) {
                page.add(sUsers.get(ids.get(i)));
            }
            return page.toJSONString();
        } else if (param instanceof BatchUserParam) {
            JSONArray users = new JSONArray();
            for (Long id : ((BatchUserParam) param).getUserIds()) {
                if (sUsers.containsKey(id)) {
                    users.add(sUsers.get(id));
                }
            }
            return users.toJSONString();
        }
        JSONObject user = sUsers.get(((GetUserParam) param).getUserId());
        if (user == null) {
            throw new RennException("NOT_FOUND_USER", "No such user");
        }
        return user.toJSONString();
    }

    private static List<Long> friends(long uid) {
        List<Long> ids = new ArrayList<Long>();
        for (long[] pair : sFriends) {
            long other = pair[0] == uid ? pair[1] : pair[1] == uid ? pair[0] : 0;
            if (sUsers.containsKey(other)) {
                ids.add(other);
            }
        }
        return ids;
    }
}
