/*
 * Guards main-thread-only code: ensureMainThread throws IllegalStateException when the calling
 * thread's looper is not the main looper.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.thread;

import android.os.Looper;

public class ExecutionUtils {
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
