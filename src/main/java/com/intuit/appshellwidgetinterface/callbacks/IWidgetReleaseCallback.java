/*
 * Reports that a widget release finished, or the error it ended with.
 */
package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

public interface IWidgetReleaseCallback {
    void onSuccess();
    void onFailure(AppShellError error);
}
