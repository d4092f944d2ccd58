// Stand-in for the Kochava tracker SDK (com.kochava.base:tracker is not served); app part. Plain tracker that lets the app run.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public final class Tracker {

    private static final String TAG = "KochavaTracker";
    private static Configuration sConfiguration;

    private Tracker() {
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static synchronized void configure(Configuration configuration) {
        if (configuration == null || configuration.appGuid == null || configuration.appGuid.isEmpty()) {
            throw new IllegalArgumentException("Kochava: an app GUID is required");
        }
        sConfiguration = configuration;
        Log.d(TAG, "configured for " + configuration.context.getPackageName());
    }

    public static synchronized boolean isConfigured() {
        return sConfiguration != null;
    }

    public static void sendEvent(String eventName, String eventData) {
        if (!isConfigured()) {
            Log.w(TAG, "sendEvent before configure: " + eventName);
            return;
        }
        // This stub only writes the event to the device log and sends nothing, unlike the Kochava
        // SDK, which passes events on for upload to Kochava's servers.
        Log.d(TAG, "event " + eventName + " " + eventData);
    }

    public static void addPushToken(String token) {
        if (!isConfigured()) {
            return;
        }
        Log.d(TAG, "push token added");
    }
}
