package com.intuit.intuitappshelllib.widget.listeners;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;

/**
 * Receives the descriptor found for a widget id, or the error.
 */
public interface IWidgetSpecServiceCallback {
    void onSuccess(IWidgetDescriptor descriptor);

    /**
     * Failure comes as an AppShellError, not a thrown exception.
     */
    void onFailure(AppShellError error);
}
