// Stand-in for the RenRen SDK's RennClient: logs in the device's account from RennStandIn; not the real SDK.
package com.renn.rennsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's RenRen client; its session is kept in SharedPreferences until logout.
 */
public class RennClient {

    /** Result of login, on the UI thread. */
    public interface LoginListener {

        /** expiresIn in seconds; uid is the account's RenRen id. */
        void onLoginSuccess(String accessToken, long expiresIn, long uid);

        /** No account is signed in on the device. */
        void onLoginCanceled();
    }

    private static RennClient sInstance;

    private Context mContext;

    public static synchronized RennClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RennClient();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /** The stand-in needs no app registration. */
    public void init(String appId, String apiKey, String secretKey) {
    }

    /** Sessions here are always bearer tokens. */
    public void setTokenType(String tokenType) {
    }

    /** Sessions here may do everything. */
    public void setScope(String scope) {
    }

    /** Logs in the account signed in on the device; the listener is called later on the UI thread. */
    public void login(final LoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                long uid = RennStandIn.signedIn();
                if (uid == 0) {
                    listener.onLoginCanceled();
                    return;
                }
                String token = RennStandIn.issueToken(uid);
                prefs().edit().putString("access_token", token).commit();
                listener.onLoginSuccess(token, RennStandIn.EXPIRES_IN, uid);
            }
        });
    }

    /** Ends the session. */
    public void logout() {
        RennStandIn.endSession(prefs().getString("access_token", null));
        prefs().edit().clear().commit();
    }

    public RennService getRennService() {
        return new RennService(prefs().getString("access_token", null));
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("renn_sdk", Context.MODE_PRIVATE);
    }
}
