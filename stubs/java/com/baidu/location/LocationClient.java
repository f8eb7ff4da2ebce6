// Stand-in for the Baidu Location SDK's LocationClient: reports the fix a run sets with setLocation; not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position is whatever a run or test last passed to {@link #setLocation(BDLocation)};
 * with none set there is no fix and the listeners hear nothing.
 */
public class LocationClient {

    private static BDLocation sLocation;

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

    /** Sets the device's position for every client; null means no fix. */
    public static void setLocation(BDLocation location) {
        sLocation = location;
    }

    /** The options only tune the real SDK's positioning; a set fix needs none of them. */
    public LocationClient(Context context, LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** Posts the current fix, if there is one, to the listeners on the main thread. */
    public void start() {
        // Each start posts the current fix only once, whereas the real SDK keeps reporting at the
        // scan span when one of at least 1000 ms is set.
        final BDLocation location = sLocation;
        if (location == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
