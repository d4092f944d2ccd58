// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.imagecapture;

import android.content.Context;

public class CoreInitializer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
