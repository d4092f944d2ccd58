package com.intuit.appshellwidgetinterface.Analytics;

/**
 * The Segment call an analytics event is sent as.
 */
public enum SegmentType {
    /**
     * No value field, so name() is the only text form, e.g. "TRACK".
     */
    PAGE,
    SCREEN,
    IDENTIFY,
    ALIAS,
    GROUP,
    TRACK
}
