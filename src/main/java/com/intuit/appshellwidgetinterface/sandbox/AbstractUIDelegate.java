/*
 * Binds the UI delegate interface to BaseDelegate; subclasses implement displayWidgetElements,
 * which takes a display name, a WidgetElement array, context and a completion callback.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;

import java.util.Map;

/**
 * UI delegate
 */
public abstract class AbstractUIDelegate extends BaseDelegate<AbstractUIDelegate> implements IUIDelegate {
    @Override
    public abstract void displayWidgetElements(String displayName, WidgetElement[] elements, Map<String, Object> context, ICompletionCallback completion);
}
