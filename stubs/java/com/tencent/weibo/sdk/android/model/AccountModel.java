// Stand-in for the Tencent Weibo SDK's AccountModel; not the real SDK.
package com.tencent.weibo.sdk.android.model;

/**
 * The session API calls are made with.
 */
public class AccountModel {

    private final String mAccessToken;

    public AccountModel(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
