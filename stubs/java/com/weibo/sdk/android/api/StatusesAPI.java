// Stand-in for the Sina Weibo SDK's StatusesAPI; not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

    public StatusesAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /**
     * uid's statuses, newest first: {"statuses": [{id, created_at, text, thumbnail_pic, original_pic,
     * retweeted_status}], "total_number"}. sinceId/maxId 0 mean no bound; baseApp, feature and trimUser
     * are not used.
     */
    public void userTimeline(long uid, long sinceId, long maxId, int count, int page, boolean baseApp,
            FEATURE feature, boolean trimUser, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("uid", String.valueOf(uid));
        params.add("since_id", String.valueOf(sinceId));
        params.add("max_id", String.valueOf(maxId));
        params.add("count", String.valueOf(count));
        params.add("page", String.valueOf(page));
        request(API_SERVER + "/statuses/user_timeline.json", params, "GET", listener);
    }

    /** Adds a status with the picture at url to the session's account; answers the new status. lat/lon unused. */
    public void uploadUrlText(String status, String url, String lat, String lon, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("status", status);
        params.add("url", url);
        request(API_SERVER + "/statuses/upload_url_text.json", params, "POST", listener);
    }
}
