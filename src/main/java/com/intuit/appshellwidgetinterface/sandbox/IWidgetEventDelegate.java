package com.intuit.appshellwidgetinterface.sandbox;

import java.util.Map;

/**
 * Widget event delegate: events a widget sends to the host app.
 */
public interface IWidgetEventDelegate extends IDelegate {
    /**
     * No callback, so the widget learns no outcome.
     */
    void handleEvent(String eventName, Map<String, Object> eventData, Map<String, Object> context);
}
