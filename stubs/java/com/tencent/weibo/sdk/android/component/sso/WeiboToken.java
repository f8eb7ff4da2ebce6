// Stand-in for the Tencent Weibo SDK's WeiboToken; not the real SDK.
package com.tencent.weibo.sdk.android.component.sso;

/**
 * A session handed over by sign-in.
 */
public class WeiboToken {

    public String accessToken;

    /** Seconds. */
    public long expiresIn;

    public String openID;
}
