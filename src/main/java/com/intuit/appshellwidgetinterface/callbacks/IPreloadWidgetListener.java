/*
 * Receives the outcome of IWidget.preload: the preloaded widget, or the error that stopped it.
 */
package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.IWidget;

public interface IPreloadWidgetListener {
    void onWidgetPreloaded(IWidget widget);
    void onWidgetPreloadError(AppShellError error);
}
