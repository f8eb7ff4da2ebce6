// Stand-in for the Sina Weibo SDK's Oauth2AccessToken; not the real SDK.
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * A session token and the time it ends.
 */
public class Oauth2AccessToken {

    private final String mToken;

    private final long mExpiresTime;

    /** expiresIn is in seconds from now; it must be a number (null throws NumberFormatException). */
    public Oauth2AccessToken(String accessToken, String expiresIn) {
        mToken = accessToken;
        mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public String getToken() {
        return mToken;
    }

    /** True when a token is given and has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }
}
