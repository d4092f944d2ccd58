package com.intuit.identity.exptplatform.android.client;

import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Retry and circuit-breaker settings of one remote call, handed to Failsafe (see IXPFailsafe).
 * Delays and durations are in timeUnit.
 */
@Getter
@Builder
@ToString
@EqualsAndHashCode
public class RetryProperties {

    private final boolean enableRetries;

    private final int retryCount;

    private final int initialRetryStartingDelay;

    private final int maxTimeSpentOnRetries;

    private final boolean enableCircuitBreaker;

    private final int circuitBreakerWaitDuration;

    private final int circuitBreakerFailureThresholdPercentage;

    private final int circuitBreakerExecutionThreshold;

    /**
     * Unit for the delays and durations; 500 with MILLISECONDS is half a second.
     */
    private final TimeUnit timeUnit;
}
