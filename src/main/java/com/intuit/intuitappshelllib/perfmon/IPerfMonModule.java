/*
 * Defines the performance-monitoring contract. start and end bracket a named event, optionally per
 * widget, and checkPoint marks progress within it. Measured web timings can be imported, and the
 * finished-event list can be read or cleared.
 */
package com.intuit.intuitappshelllib.perfmon;

import com.intuit.appshellwidgetinterface.widget.IWidget;

import java.util.List;

public interface IPerfMonModule {

    void start(final PerfEventName eventName, IWidget widget);

    void start(final PerfEventName eventName, IWidget widget, long startTime);

    void checkPoint(final PerfEventName eventName, final String checkpoint);

    void end(final PerfEventName eventName, IWidget widget);

    void addWebPerformanceData(String webPerfData, IWidget widget);

    List<PerfEvent> getPerfEventsList();

    void clearPerfEventsList();
}
