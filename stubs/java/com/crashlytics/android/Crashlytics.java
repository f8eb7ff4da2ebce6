// Stand-in for the Crashlytics SDK's Crashlytics: does not install a crash reporter; not the real SDK.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    /** The real SDK starts crash reporting here; crashes are left to the default handler. */
    public static void start(Context context) {
    }
}
