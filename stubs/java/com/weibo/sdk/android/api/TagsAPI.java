// Stand-in for the Sina Weibo SDK's TagsAPI; not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class TagsAPI extends WeiboAPI {

    public TagsAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /** uid's tags, page from 1, as a JSON array of {"<tag id>": "<tag>"}. */
    public void tags(long uid, int count, int page, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("uid", String.valueOf(uid));
        params.add("count", String.valueOf(count));
        params.add("page", String.valueOf(page));
        request(API_SERVER + "/tags.json", params, "GET", listener);
    }
}
