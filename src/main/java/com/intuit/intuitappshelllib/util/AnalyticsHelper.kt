package com.intuit.intuitappshelllib.util

import com.intuit.appshellwidgetinterface.Analytics.StandardEvent
import com.intuit.intuitappshelllib.AppShell

/**
 * AnalyticsHelper offers functions to track events.
 */
object AnalyticsHelper {

    /**
     * These names are passed as eventName to trackEvent below. Renaming a value changes the event
     * name that gets reported.
     */
    const val APPSHELL_INITIALIZED = "IntuitAppShell.initialized"
    const val APPSHELL_UNINITIALIZED = "IntuitAppShell.uninitialized"
    const val PRELOAD_WIDGET_SUCCESS = "IntuitAppShell.preloadWidgetSuccess"
    const val PRELOAD_WIDGET_FAILED = "IntuitAppShell.preloadWidgetFailed"
    const val PRELOAD_WEBSESSION_SUCCESS = "IntuitAppShell.preloadWebSessionSuccess"
    const val PRELOAD_WEBSESSION_FAILED = "IntuitAppShell.preloadWebSessionFailed"
    const val CREATE_WIDGET_SUCCESS = "IntuitAppShell.createWidgetSuccess"
    const val CREATE_WIDGET_FAILED = "IntuitAppShell.createWidgetFailed"
    const val LOAD_WIDGET_SUCCESS = "IntuitAppShell.loadWidgetSuccess"
    const val LOAD_WIDGET_FAILED = "IntuitAppShell.loadWidgetFailed"
    const val HYDRATE_WEBSESSION_SUCCESS = "IntuitAppShell.hydrateWebSessionSuccess"
    const val HYDRATE_WEBSESSION_FAILED = "IntuitAppShell.hydrateWebSessionFailed"

    /**
     * Track an event.
     *
     * @param eventName the event name to be tracked.
     * @param eventData the extra data sent together with the event.
     * @param context the context information for the event.
     */
    fun trackEvent(eventName: String, eventData: Map<String, Any?>?, context: Map<String, Any?>?) {
        // The delegate is looked up on every call rather than cached, so events go to whatever
        // analytics delegate the AppShell sandbox holds right now.
        AppShell.getInstance().appSandbox.analyticsDelegate.trackEvent(eventName, eventData, context)
    }

    /**
     * Track a standard event.
     *
     * @param event The Standard event being tracked.
     * @param context the context information for the event.
     */
    fun track(event: StandardEvent, context: Map<String, Any?>?) {
        // Standard events go through the same delegate lookup as trackEvent, but via its track
        // method instead.
        AppShell.getInstance().appSandbox.analyticsDelegate.track(event, context)
    }
}
