/*
 * Fallback UI delegate: it ignores the display name, elements and context, logs an error, and
 * fails the completion with the MissingDelegate code.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractUIDelegate;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;

import java.util.Map;

/**
 * This is the default UI delegate. The host app shows no shell elements through it, so every
 * request fails with MissingDelegate.
 */
public class DefaultUIDelegate extends AbstractUIDelegate {
    /**
     * Package-private; the same text is used for the log line and for the error message.
     */
    static final String DEFAULT_ERROR_STRING = "DefaultUIDelegate used because no IUIDelegate delegate provided by application.";

    @Override
    public void displayWidgetElements(String displayName, WidgetElement[] elements, Map<String, Object> context, ICompletionCallback completion) {
        Logger.logError("DefaultUIDelegate", DEFAULT_ERROR_STRING);

        // The completion is called without a null check, so passing null throws a
        // NullPointerException here, after the log line.
        completion.onFailure(new AppShellError("com.intuit.appshell",
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), DEFAULT_ERROR_STRING));
    }
}
