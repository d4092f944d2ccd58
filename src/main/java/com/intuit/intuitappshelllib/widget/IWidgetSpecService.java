/*
 * Contract for fetching the specs of a widget type, answering through the supplied callback.
 */
package com.intuit.intuitappshelllib.widget;

import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

public interface IWidgetSpecService {
    public void getWidgetSpecs(String widgetType, IWidgetSpecServiceCallback delegate);
}
