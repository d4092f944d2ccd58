package com.intuit.logging.Metrics;

import android.util.Log;

import java.util.TimerTask;

/**
 * Timer task that sends the metrics monitor stats.
 */
public class MetricsTimerTask extends TimerTask {

    private MetricsDispatcher metricsDispatcher;

    public MetricsTimerTask(MetricsDispatcher metricsDispatcher) {
        this.metricsDispatcher = metricsDispatcher;
    }

    @Override
    public void run() {
        try {
            // An exception escaping TimerTask.run would cancel the Timer.
            metricsDispatcher.dispatch();
        } catch (Exception e) {
            // Only logged at debug level, so the timer keeps running and the next run tries again.
            Log.d("ReliableTransmission", Log.getStackTraceString(e));
        }
    }
}
