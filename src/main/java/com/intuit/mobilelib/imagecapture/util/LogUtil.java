package com.intuit.mobilelib.imagecapture.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ImageCapture";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
