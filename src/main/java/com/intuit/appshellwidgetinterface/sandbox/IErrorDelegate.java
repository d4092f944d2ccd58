/*
 * Receives notice that a subscription expired, with an AppShellError describing it.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Error delegate
 */
public interface IErrorDelegate extends IDelegate {
    void subscriptionExpired(AppShellError appShellError);
}
