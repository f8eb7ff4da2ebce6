// Stand-in for the Sina Weibo SDK's WeiboException; not the real SDK.
package com.weibo.sdk.android;

/**
 * An error answer of the Weibo service.
 */
public class WeiboException extends Exception {

    public WeiboException() {
    }

    public WeiboException(String message) {
        super(message);
    }
}
