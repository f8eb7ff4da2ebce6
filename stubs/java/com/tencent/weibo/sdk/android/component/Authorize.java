// Stand-in for the Tencent Weibo SDK's Authorize screen: signs in the device's account from TencentWeiboStandIn; not the real SDK.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.TencentWeiboStandIn;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

/**
 * Signs in the device's account, keeps the session in the SDK's stored values and returns RESULT_OK;
 * RESULT_CANCELED when no account is signed in. No layout.
 */
public class Authorize extends Activity {

    /**
     * No sign-in page is loaded. The result is set at once from the device's account, where the
     * real screen shows a web login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = TencentWeiboStandIn.signedInName();
        if (name == null) {
            setResult(RESULT_CANCELED);
        } else {
            WeiboToken token = TencentWeiboStandIn.issueToken(name);
            Util.saveSharePersistent(this, "ACCESS_TOKEN", token.accessToken);
            Util.saveSharePersistent(this, "EXPIRES_IN", String.valueOf(token.expiresIn));
            Util.saveSharePersistent(this, "OPEN_ID", token.openID);
            Util.saveSharePersistent(this, "REFRESH_TOKEN", "");
            Util.saveSharePersistent(this, "NAME", name);
            Util.saveSharePersistent(this, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
            Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
            setResult(RESULT_OK);
        }
        finish();
    }
}
