package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * App data delegate: data a widget asks from the host app.
 */
public interface IAppDataDelegate extends IDelegate {
    /**
     * The requested data arrives through completion, not as a return value.
     */
    void getData(Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion);
}
