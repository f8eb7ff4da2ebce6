// Stand-in for the Tencent Weibo SDK's AuthHelper: signs in the device's account from TencentWeiboStandIn; not the real SDK.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.TencentWeiboStandIn;

/**
 * Sign-in through the Tencent Weibo client on the device.
 */
public class AuthHelper {

    private static OnAuthListener sListener;

    /**
     * appId and appSecret are ignored and only the listener is kept, where the real SDK uses them
     * for client sign-in.
     */
    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        sListener = listener;
    }

    public static void unregister(Context context) {
        sListener = null;
    }

    /**
     * Without the client: onWeiBoNotInstalled now, false. With it: true, and later on the UI thread
     * onAuthPassed with the device's account, or onAuthFail when none is signed in.
     */
    public static boolean auth(Context context, String reserved) {
        final OnAuthListener listener = sListener;
        if (!TencentWeiboStandIn.isClientInstalled()) {
            listener.onWeiBoNotInstalled();
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String name = TencentWeiboStandIn.signedInName();
                if (name == null) {
                    listener.onAuthFail(-1, "no account signed in");
                } else {
                    listener.onAuthPassed(name, TencentWeiboStandIn.issueToken(name));
                }
            }
        });
        return true;
    }
}
