// Stand-in for the Sina Weibo SDK's Weibo entry point; not the real SDK.
package com.weibo.sdk.android;

/**
 * The app's Weibo registration, handed to SsoHandler.
 */
public class Weibo {

    private static Weibo sInstance;

    /**
     * appKey and redirectUrl are ignored here, unlike the real SDK, which keeps them for sign-in.
     */
    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        return sInstance;
    }
}
