// Stand-in for the Sina Weibo SDK's FriendshipsAPI; not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {

    public FriendshipsAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /**
     * The accounts uid follows, count from offset cursor: {"users", "next_cursor" (0 at the end), "total_number"}.
     * trimStatus is not used (users carry no status here).
     */
    public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("uid", String.valueOf(uid));
        params.add("count", String.valueOf(count));
        params.add("cursor", String.valueOf(cursor));
        request(API_SERVER + "/friendships/friends.json", params, "GET", listener);
    }

    /**
     * The accounts uid and follow each other, page from 1: {"users", "next_cursor" (next page, 0 at the end),
     * "total_number"}.
     */
    public void bilateral(long uid, int count, int page, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("uid", String.valueOf(uid));
        params.add("count", String.valueOf(count));
        params.add("page", String.valueOf(page));
        request(API_SERVER + "/friendships/friends/bilateral.json", params, "GET", listener);
    }
}
