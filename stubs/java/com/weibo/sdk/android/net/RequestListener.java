// Stand-in for the Sina Weibo SDK's RequestListener; not the real SDK.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Answer of one API request, called on the request's own thread.
 */
public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
