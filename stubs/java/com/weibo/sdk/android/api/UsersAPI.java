// Stand-in for the Sina Weibo SDK's UsersAPI; not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /** The user as JSON: id, name, gender, avatar_large, description, location, verified..., counts. */
    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("uid", String.valueOf(uid));
        request(API_SERVER + "/users/show.json", params, "GET", listener);
    }
}
