package com.intuit.mobile.png.sdk.util;

import android.util.Log;

/**
 * Logging of the push client; debug lines only when logging is enabled on the installation.
 */
public final class LogUtil {

    /**
     * Static and process-wide; debug lines are dropped until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            // String.valueOf logs a null message as "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Errors are always logged, whatever the enabled flag says.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
