package com.renratia.plugin;

import com.renratia.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps tracking records until they are sent. The analytics backend is a server that cannot be
 * reached from here, so sending writes each record to the log.
 */
public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();
    /**
     * Shared by all callers; every access holds the class lock.
     */
    private static final List<String> cachedData = new ArrayList<String>();

    public static synchronized void cache(String record) {
        cachedData.add(record);
    }

    public static synchronized void sendCachedData() {
        for (String record : cachedData) {
            Logging.log(TAG, "Sending: " + record);
        }
        // Cleared after the loop, since removing inside a for-each would throw
        // ConcurrentModificationException.
        cachedData.clear();
    }
}
