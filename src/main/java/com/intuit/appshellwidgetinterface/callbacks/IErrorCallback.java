package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Called once an operation ends; a null error means it succeeded.
 */
public interface IErrorCallback {
    /**
     * Also called on success, with null, so check error before using it.
     */
    void errorOccurred(AppShellError error);
}
