package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;

import ca.selviza.turbotaxuniversal.logging.Logger;

/**
 * App indexing start-up, called by the tracker initialisation when the configuration enables it.
 */
public class AppIndexingUtil {

    private static final String TAG = "AppIndexingUtil";
    /**
     * Process-wide and never reset, so only the first call with a context logs.
     */
    private static boolean sStarted = false;

    public static void initAppIndexing(Context context) {
        if (context == null || sStarted) {
            return;
        }
        sStarted = true;
        Logger.d(Logger.Type.CONSOLE, TAG, "app indexing started for " + context.getPackageName());
    }
}
