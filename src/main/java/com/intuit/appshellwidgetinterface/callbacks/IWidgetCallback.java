/*
 * Reports an operation that yields a widget: the widget on success, otherwise an error.
 */
package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.IWidget;

public interface IWidgetCallback {
    void onSuccess(IWidget widget);
    void onFailure(AppShellError error);
}
