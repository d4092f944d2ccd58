package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Action delegate: actions a widget asks the host app to do (e.g. navigate).
 */
public interface IActionDelegate extends IDelegate {
    /**
     * actionTrackingInfo is passed apart from arguments; the outcome arrives through completion,
     * not a return value.
     */
    void doAction(String action, Map<String, Object> arguments, Map<String, Object> actionTrackingInfo, ICompletionCallback completion);
}
