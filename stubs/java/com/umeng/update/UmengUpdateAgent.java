// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update service, so no update is ever found; not the real SDK.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /**
     * Both flags are stored but never read, because update does nothing.
     */
    private static boolean sUpdateOnlyWifi = true;
    private static boolean sUpdateAutoPopup = true;

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        sUpdateOnlyWifi = updateOnlyWifi;
    }

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        sUpdateAutoPopup = updateAutoPopup;
    }

    /** Checks for a newer version; the stand-in finds none, so no dialog is shown. */
    public static void update(Context context) {
    }
}
