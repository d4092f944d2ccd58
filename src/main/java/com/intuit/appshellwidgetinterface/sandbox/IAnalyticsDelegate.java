/*
 * Declares the analytics calls: three trackEvent overloads that add optional event data and
 * context to a name, and track for a prepared StandardEvent with context.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.Analytics.StandardEvent;

import java.util.Map;

/**
 * Analytics delegate
 */
public interface IAnalyticsDelegate extends IDelegate {
    void trackEvent(String eventName);
    void trackEvent(String eventName, Map<String, Object> eventData);
    void trackEvent(String eventName, Map<String, Object> eventData, Map<String, Object> context);
    void track(StandardEvent event, Map<String, Object> context);
}
