package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.Logger;

/**
 * This is the default Error delegate implementation class which
 * holds the default logging
 */
public class DefaultErrorDelegate extends AbstractErrorDelegate {
    /**
     * Used as the log tag for every message from this delegate.
     */
    private final String TAG = "DefaultErrorDelegate";

    /**
     * Called when a widget detects that its subscription expired; this default only logs it
     *
     * @param appShellError error instance
     */
    @Override
    public void subscriptionExpired(AppShellError appShellError) {
        // Null errors are tolerated and logged as text rather than throwing.
        Logger.logDebug(TAG, "subscriptionExpired " + ((appShellError != null) ?
                appShellError.toString() : " appShellError is null"));
    }

}
