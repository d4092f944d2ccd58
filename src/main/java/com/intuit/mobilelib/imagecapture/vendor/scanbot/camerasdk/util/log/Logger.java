package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log;

import android.util.Log;

/**
 * Trace logging of the camera layer.
 */
public class Logger {
    private static final String TAG = "CameraSdk";

    public void logMethod() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length > 3) {
            Log.v(TAG, trace[3].getClassName() + "." + trace[3].getMethodName());
        }
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
