package com.intuit.appshellwidgetinterface.performance;

import java.util.Date;

/**
 * Timed metric: a start and an end time; the duration is in milliseconds.
 */
public class PerformanceMetric extends BaseMetric {
    private Date mStartTime;
    private Date mEndTime;

    public PerformanceMetric(String name, Date startTime, Date endTime) {
        super(name);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public long getDuration() {
        // 0 when either time is missing, e.g. before end() sets the end time.
        if (mStartTime == null || mEndTime == null) {
            return 0;
        }
        // Milliseconds: start 1000 and end 1250 give 250; an end before the start gives a negative
        // value.
        return mEndTime.getTime() - mStartTime.getTime();
    }

    /**
     * Stops the timer now, unless it already has an end time.
     */
    @Override
    public void end() {
        if (mEndTime == null) {
            mEndTime = new Date();
        }
    }
}
