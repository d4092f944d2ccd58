package com.intuit.appshellwidgetinterface.widget.json;

/**
 * Marker for the widget descriptors read from plugin configuration.
 */
public interface IWidgetDescriptor {
}
