// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: answers from SinaWeiboStandIn in memory; not the real SDK.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.SinaWeiboStandIn;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

/**
 * Runs each request on a new thread; the listener is called on that thread.
 */
public class AsyncWeiboRunner {

    /** url is an https://api.weibo.com/2/... address; params must hold access_token. */
    public static void request(final String url, final WeiboParameters params, String httpMethod,
            final RequestListener listener) {
        // httpMethod is ignored and every request goes to SinaWeiboStandIn.answer; the real runner
        // sends it over HTTP.
        new Thread() {
            @Override
            public void run() {
                String response;
                try {
                    response = SinaWeiboStandIn.answer(url, params);
                } catch (WeiboException e) {
                    listener.onError(e);
                    return;
                }
                listener.onComplete(response);
            }
        }.start();
    }
}
