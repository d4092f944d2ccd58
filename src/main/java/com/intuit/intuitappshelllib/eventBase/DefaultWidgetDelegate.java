package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.sandbox.AbstractWidgetDelegate;

/**
 * This is the default Widget delegate; the widget delegate has no members.
 */
public class DefaultWidgetDelegate extends AbstractWidgetDelegate {
}
