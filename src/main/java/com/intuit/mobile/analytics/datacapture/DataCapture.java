/*
 * Keeps static, synchronized state set by the host app: the context, server URL, logging and
 * tracking flags, and session properties. Every track method goes through post, which builds the
 * broadcast. Events are dropped until initialize has run. Session properties are copied first and
 * the call's properties laid over them, so the caller's key wins on a clash.
 */
package com.intuit.mobile.analytics.datacapture;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Clickstream capture. Each tracked event is posted as a "MobileComponentEvent" local broadcast
 * (extras topic, event_name, event_properties), which the analytics integration stores and sends
 * with its own events. The topic is the last path segment of the server URL. Session properties
 * (app id, app name, device id) go with every event. Nothing is posted while tracking is disabled.
 */
public final class DataCapture {

    private static final String TAG = "DataCapture";

    private static final String MOBILE_COMPONENT_EVENT = "MobileComponentEvent";

    /**
     * Null until initialize; post drops events while it is null.
     */
    private static Context context;
    private static String serverURL;
    private static boolean logging = false;
    /**
     * Tracking starts enabled; only disableTracking turns it off.
     */
    private static boolean tracking = true;
    private static final Map<String, String> sessionProperties = new HashMap<>();

    private DataCapture() {
    }

    public static synchronized void initialize(Context androidContext) {
        context = androidContext.getApplicationContext() != null ? androidContext.getApplicationContext() : androidContext;
    }

    public static synchronized void setAppID(String appId) {
        sessionProperties.put("app_id", appId);
    }

    public static synchronized void setAppName(String appName) {
        sessionProperties.put("app_name", appName);
    }

    public static synchronized void setServerURL(String url) {
        serverURL = url;
    }

    public static synchronized void setDeviceID(String deviceId) {
        sessionProperties.put("device_id", deviceId);
    }

    /**
     * Any key can be removed, including app_id, app_name or device_id, after which events go out
     * without it.
     */
    public static synchronized void clearSessionProperty(String key) {
        sessionProperties.remove(key);
    }

    public static synchronized void enableLogging() {
        logging = true;
    }

    public static synchronized void enableTracking() {
        tracking = true;
    }

    public static synchronized void disableTracking() {
        tracking = false;
    }

    /**
     * Events are handed over at once, so there is nothing held back here; the analytics
     * integration flushes them on its dispatch timer.
     */
    public static synchronized void flush() {
        log("flush");
    }

    public static void trackInstall(Map<String, String> properties) {
        post("install", properties);
    }

    public static void trackLaunch(Map<String, String> properties) {
        post("launch", properties);
    }

    public static void trackEvent(String eventName, Map<String, String> properties) {
        post(eventName, properties);
    }

    public static void trackPageView(String pageName, Map<String, String> properties) {
        // Copies the caller's map so page_name is added without changing that map; page_name
        // overrides a caller key of the same name.
        HashMap<String, String> pageProperties = new HashMap<>();
        if (properties != null) {
            pageProperties.putAll(properties);
        }
        pageProperties.put("page_name", pageName);
        post("PageView", pageProperties);
    }

    public static void trackCrash(String crashName, Map<String, String> properties) {
        HashMap<String, String> crashProperties = new HashMap<>();
        if (properties != null) {
            crashProperties.putAll(properties);
        }
        crashProperties.put("crash_name", crashName);
        post("crash", crashProperties);
    }

    private static synchronized void post(String eventName, Map<String, String> properties) {
        // Drops the event when the class is not initialized, tracking is off or the name is null;
        // the dropped name is logged only when logging is enabled.
        if (context == null || !tracking || eventName == null) {
            log("not tracked: " + eventName);
            return;
        }
        // A HashMap copy serves as the Serializable extra and leaves sessionProperties unchanged.
        HashMap<String, Object> eventProperties = new HashMap<String, Object>(sessionProperties);
        if (properties != null) {
            eventProperties.putAll(properties);
        }
        Intent intent = new Intent(MOBILE_COMPONENT_EVENT);
        // The topic is null when no server URL is set; the extra is still added.
        intent.putExtra("topic", topic());
        intent.putExtra("event_name", eventName);
        intent.putExtra("event_properties", eventProperties);
        log("track " + eventName + " " + eventProperties);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static String topic() {
        if (serverURL == null) {
            return null;
        }
        String url = serverURL.endsWith("/") ? serverURL.substring(0, serverURL.length() - 1) : serverURL;
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
