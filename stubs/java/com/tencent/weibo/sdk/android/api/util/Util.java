// Stand-in for the Tencent Weibo SDK's Util (config and the SDK's stored values); not the real SDK.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

/**
 * The app's registration, and values the SDK keeps in SharedPreferences.
 */
public class Util {

    private static final String PREFS = "tencent_weibo_sdk";

    /** APP_KEY (numeric app id) and APP_KEY_SEC. */
    public static Properties getConfig() {
        Properties config = new Properties();
        // These are fixed values, where the real SDK reads them from its bundled config.properties
        // file.
        config.setProperty("APP_KEY", "801000001");
        config.setProperty("APP_KEY_SEC", "standin-app-secret");
        return config;
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The stored value, or "" when none. */
    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void clearSharePersistent(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
