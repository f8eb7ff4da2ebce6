// Stand-in for the Umeng feedback SDK's FeedbackAgent: records that the feedback screen was asked for; not the real SDK.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    private static int sFeedbackActivityStarts;

    public FeedbackAgent(Context context) {
    }

    /** The real SDK fetches developer replies here; there is no feedback service to ask. */
    public void sync() {
    }

    /**
     * No screen is opened, unlike the real agent; only the counter grows.
     */
    public void startFeedbackActivity() {
        sFeedbackActivityStarts++;
    }

    /** How many times startFeedbackActivity was called. */
    public static int getFeedbackActivityStarts() {
        return sFeedbackActivityStarts;
    }
}
