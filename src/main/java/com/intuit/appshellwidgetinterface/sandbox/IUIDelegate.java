package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;

import java.util.Map;

/**
 * UI delegate: shows the shell elements (buttons, menu items) a widget asks for.
 */
public interface IUIDelegate extends IDelegate {
    /**
     * The outcome of showing the elements arrives through completion, not as a return value.
     */
    void displayWidgetElements(String displayName, WidgetElement[] elements, Map<String, Object> context, ICompletionCallback completion);
}
