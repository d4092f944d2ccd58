package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAppDataDelegate;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;

import java.util.Map;

/**
 * This is the default App data delegate. The host app supplies no data through it, so every
 * request fails with MissingDelegate.
 */
public class DefaultAppDataDelegate extends AbstractAppDataDelegate {
    /**
     * Also used as the message of the failure.
     */
    static final String DEFAULT_ERROR_STRING = "DefaultAppDataDelegate used because no IAppDataDelegate delegate provided by application.";

    @Override
    public void getData(Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion) {
        // Logged as an error on every call, since reaching here means the host app set no
        // delegate.
        Logger.logError("DefaultAppDataDelegate", DEFAULT_ERROR_STRING);

        // No data is ever returned; completion must not be null.
        completion.onFailure(new AppShellError("com.intuit.appshell",
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), DEFAULT_ERROR_STRING));
    }
}
