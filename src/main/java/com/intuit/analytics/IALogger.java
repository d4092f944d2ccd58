package com.intuit.analytics;

import android.util.Log;

/**
 * Logger of the analytics library: info and debug lines only in debug mode, errors always.
 */
public class IALogger {

    private static final String TAG = "IntuitAnalytics";

    /**
     * Static, so one setDebug call switches info and debug output for the whole process; starts
     * off.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void logInfo(String message) {
        if (debug) {
            // String.valueOf passes the text "null" instead of a null message.
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void logDebug(String message) {
        if (debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
