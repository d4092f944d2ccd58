/*
 * Enumerates the timed shell events; PerfEvent and TrackData hold an event name as a plain string,
 * not as this type.
 */
package com.intuit.intuitappshelllib.perfmon;

/**
 * Names of the timed shell events.
 */
public enum PerfEventName {
    widgetCreateEndToEnd,
    hydration,
    webShellCoreLoad,
    webWidgetLoad,
    widgetLoadEndToEnd,
    webWidgetPreload,
    widgetLifeCycleInitialize,
    widgetLifeCycleLoad,
    widgetLifeCyclePreload,
    widgetLifeCyclePrepareToUnload,
    widgetLifeCycleUnload,
    widgetLifeCycleRelease
}
