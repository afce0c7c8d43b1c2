package com.renratia.tracking;

/**
 * Marks an activity whose session AnalyticsSessionTracker tracks.
 */
public interface SessionTrackedActivity {
}
