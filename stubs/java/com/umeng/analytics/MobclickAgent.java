// Stand-in for the Umeng analytics SDK's MobclickAgent: counts events in memory instead of reporting them; not the real SDK.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, Integer> sEvents = new HashMap<String, Integer>();

    /** The real SDK ends the page's session here; sessions are not recorded. */
    public static void onPause(Context context) {
    }

    /** The real SDK starts the page's session here; sessions are not recorded. */
    public static void onResume(Context context) {
    }

    /**
     * Nothing is reported to the Umeng service, unlike the real agent; counts live only for the
     * process.
     */
    public static void onEvent(Context context, String event) {
        Integer count = sEvents.get(event);
        sEvents.put(event, count == null ? 1 : count + 1);
    }

    /** The real SDK installs its crash reporter here; crashes are not reported. */
    public static void onError(Context context) {
    }

    /** How many times onEvent was called with this event id. */
    public static int getEventCount(String event) {
        Integer count = sEvents.get(event);
        return count == null ? 0 : count;
    }
}
