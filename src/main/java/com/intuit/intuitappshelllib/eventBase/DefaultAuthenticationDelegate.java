package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAuthenticationDelegate;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;

import java.util.Map;

/**
 * This is the default Authentication delegate. Right now this is only implemented to notify that
 * there is no Auth delegate configured and logged errors / completion callbacks for relevant calls.
 */
public class DefaultAuthenticationDelegate extends AbstractAuthenticationDelegate {
    /**
     * Every method in this class reports this same message, whether through a callback or as a
     * thrown exception.
     */
    static final String DEFAULT_ERROR_STRING = "DefaultAuthenticationDelegate used because no IAuthenticationDelegate delegate provided by application.";

    /**
     * This will return an error in the completion callback if there is no app supported auth. It is recommended
     * that this object have authenticationHeadersSync implemented as well.
     *
     * @param completion callback
     */
    @Override
    public void getAuthHeaders(ICompletionCallback completion) {
        Logger.logError("DefaultAuthenticationDelegate", DEFAULT_ERROR_STRING);

        completion.onFailure( new AppShellError("com.intuit.appshell",
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), DEFAULT_ERROR_STRING));
    }

    /**
     * This will throw an exception on a call to this method if there is no app supported synchronous auth.
     * It is recommended that this object have the asynchronous version of this function implemented as well.
     */
    @Override
    public Map<String, String> getAuthHeaderSync() {
        Logger.logError("DefaultAuthenticationDelegate",DEFAULT_ERROR_STRING);

        // Synchronous callers get an unchecked exception instead of null headers, so they must be
        // prepared to catch it.
        throw new RuntimeException(DEFAULT_ERROR_STRING);
    }

    /**
     * Fails immediately through the callback; no hydration URL is ever produced by this default.
     */
    @Override
    public void retrieveWebSessionHydrationUrlAsync(String data, String renewToken, ICompletionCallback completionCallback) {
        Logger.logError("DefaultAuthenticationDelegate",DEFAULT_ERROR_STRING);

        completionCallback.onFailure( new AppShellError("com.intuit.appshell",
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), DEFAULT_ERROR_STRING));
    }
}
