package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Receives a customer interaction, or the error that kept it from being created or found.
 */
public interface ICustomerInteractionCallback<T> {
    /**
     * A single method for both outcomes, so implementations must check which argument is set.
     */
    void onComplete(T interaction, AppShellError error);
}
