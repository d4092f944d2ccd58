// Stand-in for the AppDynamics agent's instrumentation hooks (not served by the registry). The agent's build step
// replaced plain calls with these hooks, so each hook does the call it stands for; the monitoring itself is not rebuilt.
package com.appdynamics.eumagent.runtime;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class InstrumentationCallbacks {
    private InstrumentationCallbacks() {
    }

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnFocusChangeListenerCalled(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    public static void setOnItemClickListenerCalled(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static InputStream getErrorStream(HttpURLConnection connection) {
        return connection.getErrorStream();
    }

    public static void requestAboutToBeSent(URLConnection connection) {
        Instrumentation.record("request", String.valueOf(connection.getURL()));
    }

    public static void requestSent(URLConnection connection) {
    }

    public static void requestHarvestable(URLConnection connection) {
    }

    public static void networkError(URLConnection connection, Exception e) {
        Instrumentation.record("networkError", connection.getURL() + " " + e);
    }

    public static void loadUrlCalled(Object webView) {
    }

    public static void onPageFinishedCalled(Object client, Object webView, String url) {
    }

    public static void webViewCrashed(Object client, Throwable t) {
        Instrumentation.record("webViewCrashed", String.valueOf(t));
    }

    public static void dispatchTouchEventCalled(Object target, MotionEvent event) {
    }

    public static void onCreateCalled(Object activity, Object savedInstanceState) {
    }

    public static void onStartCalled(Object activity) {
    }

    public static void onRestartCalled(Object activity) {
    }

    public static void onResumeCalled(Object activity) {
    }

    public static void onPauseCalled(Object activity) {
    }

    public static void onStopCalled(Object activity) {
    }

    public static void onDestroyCalled(Object activity) {
    }

    public static void onConfigurationChangedCalled(Object activity, Object configuration) {
    }
}
