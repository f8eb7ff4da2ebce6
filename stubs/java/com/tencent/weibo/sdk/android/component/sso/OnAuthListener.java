// Stand-in for the Tencent Weibo SDK's OnAuthListener; not the real SDK.
package com.tencent.weibo.sdk.android.component.sso;

/**
 * Result of AuthHelper.auth.
 */
public interface OnAuthListener {

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String err);

    /** name is the account name. */
    void onAuthPassed(String name, WeiboToken token);
}
