// Stand-in for the Sina Weibo SDK's SsoHandler: signs in the device's account from SinaWeiboStandIn; not the real SDK.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.SinaWeiboStandIn;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Single sign-on with the account signed in on the device.
 */
public class SsoHandler {

    /**
     * Both arguments are ignored here, whereas the SDK's SsoHandler keeps them to start the Weibo
     * client's sign-in activity.
     */
    public SsoHandler(Activity activity, Weibo weibo) {
    }

    /**
     * Later on the UI thread: onComplete with the new session, or onCancel when no account is signed in.
     */
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = SinaWeiboStandIn.signIn();
                if (values == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(values);
                }
            }
        });
    }

    /** Sign-in here starts no activity, so no activity result belongs to it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
