/*
 * Binds the app data delegate interface to BaseDelegate; getData stays abstract, taking request
 * data and context and answering through an ICompletionCallback.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * App data delegate
 */
public abstract class AbstractAppDataDelegate extends BaseDelegate<AbstractAppDataDelegate> implements IAppDataDelegate {
    @Override
    public abstract void getData(Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion);
}
