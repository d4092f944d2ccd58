package com.intuit.intuitappshelllib.bridge;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Result of a JavaScript promise evaluated in the page: a result, or an error.
 */
public interface IPromiseCallback {
    /**
     * Check the error before using the result.
     */
    void callback(Object result, AppShellError error);
}
