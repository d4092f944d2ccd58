/*
 * Binds the action delegate interface to BaseDelegate's sandbox binding and cloning; doAction is
 * redeclared abstract, so each concrete subclass must supply it.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Action delegate
 */
public abstract class AbstractActionDelegate extends BaseDelegate<AbstractActionDelegate> implements IActionDelegate {
    @Override
    public abstract void doAction(String action, Map<String, Object> arguments, Map<String, Object> actionTrackingInfo, ICompletionCallback completion);
}
