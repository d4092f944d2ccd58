/*
 * Shared keys and event names for widget lifecycle and help-message broadcasts, plus one fixed
 * experiment id.
 */
package com.intuit.intuitappshelllib.widget;

public class WidgetEventConstants {
    public final static String WIDGET_LIFECYCLE_EVENT_BROADCAST = "widget-lifecycle-event-broadcast";
    public final static String WIDGET_LIFECYCLE_EVENT_NAME = "widget-lifecycle-event-name";
    public final static String WIDGET_LIFECYCLE_EVENT_WIDGET_ID = "widget-lifecycle-widget_id";
    public final static String HELP_MESSAGE_BROADCAST = "help-message-broadcast";
    public final static String HELP_MESSAGE_WIDGET_ID = "help-message-widget-id";
    public final static String HELP_MESSAGE_DATA = "help-message-data";
    /**
     * The five values from here on are short event names, while the six above are broadcast and
     * field keys.
     */
    public final static String WIDGET_WAIT_START = "waitStart";
    public final static String WIDGET_WAIT_FINISH = "waitFinish";
    public final static String WIDGET_DONE = "done";
    public final static String WIDGET_CANCEL = "cancel";
    public final static String WIDGET_ERROR = "error";
    public static final int ABTESTING_EXPERIMENT_ID = 4278;
}
