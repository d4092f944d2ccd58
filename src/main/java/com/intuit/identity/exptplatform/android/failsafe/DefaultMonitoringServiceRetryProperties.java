package com.intuit.identity.exptplatform.android.failsafe;

import com.intuit.identity.exptplatform.android.client.RetryProperties;

/**
 *
 * Default configuration options for retry/fail fast when there are errors making a monitoring service call.
 * Uses the same values as {@link DefaultTrackingServiceRetryProperties}.
 *
 */

public class DefaultMonitoringServiceRetryProperties {
    /**
     * Returns a new object each call that equals the tracking defaults; tuning the tracking values
     * also changes monitoring.
     */
    public static RetryProperties buildProperties() {
        return DefaultTrackingServiceRetryProperties.buildProperties();
    }
}
