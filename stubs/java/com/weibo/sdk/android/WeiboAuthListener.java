// Stand-in for the Sina Weibo SDK's WeiboAuthListener; not the real SDK.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Result of SsoHandler.authorize.
 */
public interface WeiboAuthListener {

    /** values holds access_token, expires_in (seconds) and uid (numeric). */
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onWeiboException(WeiboException e);

    void onCancel();
}
