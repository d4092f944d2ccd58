package com.intuit.identity.exptplatform.android.failsafe;

import com.intuit.identity.exptplatform.android.client.RetryProperties;

import java.util.concurrent.TimeUnit;

/**
 *
 * Default configuration options for retry/fail fast when there are errors in a persistent assignment service call.
 *
 */
public class DefaultPersistenceServiceRetryProperties {

    /**
     * The only default here with the circuit breaker on: after at least 10 calls, a failure rate
     * above 70% opens it for 60 s. It also has the fewest retries, 2, capped at 10 s.
     */
    public static RetryProperties buildProperties() {
        return RetryProperties.builder()
                .enableRetries(true)
                // number of times to retry
                .retryCount(2)
                // number of seconds to wait before retrying
                .initialRetryStartingDelay(1)
                // number of seconds to give retry attempts up before giving up
                .maxTimeSpentOnRetries(10)
                .enableCircuitBreaker(true)
                // number of seconds the circuit breaker stays open between evaluating failure conditions
                .circuitBreakerWaitDuration(60)
                // failure % above which circuit breaker opens to disable endpoint calls
                .circuitBreakerFailureThresholdPercentage(70)
                // number of executions to calculate open circuit breaker calculation
                .circuitBreakerExecutionThreshold(10)
                // time unit for all RetryProperties attributes
                .timeUnit(TimeUnit.SECONDS)
                .build();
    }
}
