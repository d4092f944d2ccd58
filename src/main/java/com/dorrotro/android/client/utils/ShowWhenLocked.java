package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets an activity show above the lock screen.
 */
public class ShowWhenLocked {
    public static void enable(Activity activity) {
        // Activity.setShowWhenLocked exists from API 27 (O_MR1) on. Older releases need the window
        // flag FLAG_SHOW_WHEN_LOCKED instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
}
