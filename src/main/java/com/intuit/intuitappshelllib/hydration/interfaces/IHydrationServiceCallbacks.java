/*
 * Reports the outcome of one hydrate call: a URL, possibly null, on success, or an AppShellError
 * on failure.
 */
package com.intuit.intuitappshelllib.hydration.interfaces;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

public interface IHydrationServiceCallbacks {
    void onHydrationServiceFinished(String url);

    void onHydrationServiceFailed(AppShellError hydrationError);
}
