/*
 * Binds the widget event delegate interface to BaseDelegate; subclasses implement handleEvent for
 * a named event with its data and context.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import java.util.Map;

/**
 * Widget event delegate
 */
public abstract class AbstractWidgetEventDelegate extends BaseDelegate<AbstractWidgetEventDelegate> implements IWidgetEventDelegate {
    @Override
    public abstract void handleEvent(String eventName, Map<String, Object> eventData, Map<String, Object> context);
}
