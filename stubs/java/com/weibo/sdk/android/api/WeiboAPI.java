// Stand-in for the Sina Weibo SDK's WeiboAPI base class; not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Sends requests of one session.
 */
public abstract class WeiboAPI {

    /** Kinds of statuses a timeline asks for. */
    public enum FEATURE {
        ALL
    }

    protected static final String API_SERVER = "https://api.weibo.com/2";

    private final Oauth2AccessToken mAccessToken;

    public WeiboAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    protected void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        params.add("access_token", mAccessToken.getToken());
        AsyncWeiboRunner.request(url, params, httpMethod, listener);
    }
}
