package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Completion of an asynchronous call: exactly one of the two methods is called.
 */
public interface ICompletionCallback<T> {
    /**
     * Delegates here take the raw type, so result arrives typed as Object there.
     */
    void onSuccess(T result);
    void onFailure(AppShellError error);
}
