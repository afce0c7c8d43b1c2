package com.renratia.tracking;

import android.app.Activity;

import com.renratia.plugin.Tracker;

/**
 * Records the start of a tracked activity's session in Tracker's cache.
 */
public class AnalyticsSessionTracker {

    public static void init(Activity activity) {
        // Activities without the marker are ignored; the record ends with the start time in
        // milliseconds.
        if (activity instanceof SessionTrackedActivity) {
            Tracker.cache("session_start " + activity.getClass().getSimpleName() + " " + System.currentTimeMillis());
        }
    }
}
