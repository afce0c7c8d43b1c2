/*
 * Sends the project's log calls to android.util.Log: plain messages at debug level and errors at
 * error level, with or without a throwable. logErrorWithException only forwards to the
 * three-argument logError.
 */
package com.renratia;

import android.util.Log;

/**
 * The project's log calls, written to android.util.Log.
 */
public class Logging {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void logErrorWithException(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }
}
