/*
 * Joins the analytics delegate interface to BaseDelegate's sandbox binding and cloning. All four
 * tracking methods are redeclared abstract: three take an event name with optional data and
 * context, one takes a StandardEvent.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.Analytics.StandardEvent;

import java.util.Map;

/**
 * Analytics delegate
 */
public abstract class AbstractAnalyticsDelegate extends BaseDelegate<AbstractAnalyticsDelegate> implements IAnalyticsDelegate {
    @Override
    public abstract void trackEvent(String eventName);
    @Override
    public abstract void trackEvent(String eventName, Map<String, Object> eventData);
    @Override
    public abstract void trackEvent(String eventName, Map<String, Object> eventData, Map<String, Object> context);
    @Override
    public abstract void track(StandardEvent event, Map<String, Object> context);
}
