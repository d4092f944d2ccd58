package com.intuit.identity.exptplatform.android.failsafe;

import com.intuit.identity.exptplatform.android.client.RetryProperties;

import java.util.concurrent.TimeUnit;

/**
 *
 * Default configuration options for retry/fail fast when there are errors making a tracking service call.
 *
 */

public class DefaultTrackingServiceRetryProperties {
    /**
     * Unlike the getTags defaults, enableRetries is never set here, so whether these 10 retries
     * run depends on the builder's default. The 300-second cap bounds total retry time.
     */
    public static RetryProperties buildProperties() {
        return RetryProperties.builder()
                // number of times to retry
                .retryCount(10)
                // number of seconds to wait before retrying
                .initialRetryStartingDelay(1)
                // number of seconds to give retry attempts up before giving up
                .maxTimeSpentOnRetries(300)
                // circuit breaker is disabled
                .enableCircuitBreaker(false)
                // time unit for all RetryProperties attributes
                .timeUnit(TimeUnit.SECONDS)
                .build();
    }
}
