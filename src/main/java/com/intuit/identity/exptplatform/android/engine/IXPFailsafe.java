/*
 * Builds Failsafe retry policies and circuit breakers from RetryProperties and joins them into one
 * SyncFailsafe executor. Each builder returns null when the properties are null or the feature is
 * switched off, and getFailSafeConfiguration chains only the non-null parts, so either half can be
 * missing. The backoff cap comes from a doubling series: it counts how many doublings of the first
 * delay fit into the allowed retry time, then sums them. Circuit-breaker percentages become Ratios
 * over the execution threshold, and the success share is the complement of the failure share.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;

import java.net.MalformedURLException;
import java.util.List;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;
import net.jodah.failsafe.function.CheckedRunnable;
import net.jodah.failsafe.util.Ratio;

public class IXPFailsafe {
    private static final double JITTER_FACTOR = 0.05;

    public static RetryPolicy getRetryPolicy(RetryProperties retryProperties, Class<? extends Throwable> type) {
        if (retryProperties != null && retryProperties.isEnableRetries()) {
            // For initial delay 100 and max retry time 1000 this gives 700, the sum of the delays
            // 100, 200 and 400.
            int longestDelay = getLongestDelay(retryProperties.getRetryCount(), retryProperties.getInitialRetryStartingDelay(), retryProperties.getMaxTimeSpentOnRetries());

            // MalformedURLException is listed as an abort case, so it stops retrying even when it
            // matches the retried type.
            return new RetryPolicy()
                    .retryOn(type)
                    .abortOn(MalformedURLException.class)
                    .withMaxRetries(retryProperties.getRetryCount())
                    .withBackoff(retryProperties.getInitialRetryStartingDelay(), longestDelay, retryProperties.getTimeUnit())
                    .withJitter(JITTER_FACTOR);
        }
        return null;
    }

    public static RetryPolicy getRetryPolicy(RetryProperties retryProperties, List<Class<? extends Throwable>> types) {
        if (retryProperties != null && retryProperties.isEnableRetries()) {
            int longestDelay = getLongestDelay(retryProperties.getRetryCount(), retryProperties.getInitialRetryStartingDelay(), retryProperties.getMaxTimeSpentOnRetries());

            return new RetryPolicy()
                    .retryOn(types)
                    .abortOn(MalformedURLException.class)
                    .withMaxRetries(retryProperties.getRetryCount())
                    .withBackoff(retryProperties.getInitialRetryStartingDelay(), longestDelay, retryProperties.getTimeUnit())
                    .withJitter(JITTER_FACTOR);
        }
        return null;
    }


    public static CircuitBreaker getCircuitBreaker(final ClientInfo clientInfo, RetryProperties retryProperties, String endpoint) {
        if (retryProperties != null && retryProperties.isEnableCircuitBreaker()) {
            Ratio failureRatio = getRatio(retryProperties.getCircuitBreakerExecutionThreshold(), retryProperties.getCircuitBreakerFailureThresholdPercentage());
            // A failure threshold of 30 gives a success threshold of 70, and with an execution
            // threshold of 10 the ratios become 3/10 and 7/10.
            int successThreshold = calculateSuccessThresholdPercentage(retryProperties.getCircuitBreakerFailureThresholdPercentage());
            Ratio successRatio = getRatio(retryProperties.getCircuitBreakerExecutionThreshold(), successThreshold);

            return new CircuitBreaker()
                    .withFailureThreshold(failureRatio.numerator, failureRatio.denominator)
                    .withSuccessThreshold(successRatio.numerator, successRatio.denominator)
                    .withDelay(retryProperties.getCircuitBreakerWaitDuration(), retryProperties.getTimeUnit()).onOpen(new CheckedRunnable() {
                        @Override
                        public void run() throws Exception {
                            ClientInfo info = clientInfo != null ? clientInfo : new ClientInfo();
                        }
                    }).onHalfOpen(new CheckedRunnable() {
                        @Override
                        public void run() throws Exception {
                            ClientInfo info = clientInfo != null ? clientInfo : new ClientInfo();
                        }
                    }).onClose(new CheckedRunnable() {
                        @Override
                        public void run() throws Exception {
                            ClientInfo info = clientInfo != null ? clientInfo : new ClientInfo();
                        }
                    });

        }
        return null;
    }

    /**
     * A FailsafeException with a cause gives back that cause, so callers see the underlying error;
     * any other exception comes back unchanged.
     */
    static Exception extractFailsafeExceptionCause(Exception e) {
        if (e instanceof FailsafeException && e.getCause() != null)
            return (Exception) e.getCause();

        return e;
    }

    /**
     * Returns null when both arguments are null, so callers must handle a missing executor.
     */
    public static SyncFailsafe<?> getFailSafeConfiguration(RetryPolicy rp, CircuitBreaker cb) {
        SyncFailsafe<?> configuredFs = null;

        if (rp != null && cb != null)
            configuredFs = Failsafe.with(rp).with(cb);
        else if (rp != null)
            configuredFs = Failsafe.with(rp);
        else if (cb != null)
            configuredFs = Failsafe.with(cb);

        return configuredFs;
    }

    /**
     * The percentage is clamped to 1..100 and the numerator rounded up, so 10 executions at 25%
     * give 3/10 and a success share of 0 still gives 1/10.
     */
    private static Ratio getRatio(int executionThreshold, int failureThresholdPercentage) {
        int percentage = ensureRange(failureThresholdPercentage, 1, 100);
        int numerator = (int) Math.ceil(executionThreshold * (percentage / 100.0));
        return new Ratio(numerator, executionThreshold);
    }

    private static int ensureRange(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    private static int getLongestDelay(int maxRetries, int initialDelay, int maxDelay) {
        // Only the initial delay and the max time affect the result.
        return sumOfGP(initialDelay, getMaxRetries(initialDelay, maxDelay));
    }

    /*
     * This method returns the finite geometric series sum
     *  Sn = ((1-pow(2,n)*a) / 1-2
     */
    private static int sumOfGP(int a, int n) {
        // This equals a * (2^n - 1); for a = 100 and n = 3 it is 100 * (1 - 8) / -1 = 700.
        return (a * (1 - ((int) Math.pow(2, n)))) / (1 - 2);
    }

    /*
     * uses the reverse of this G.P sum math to get the max retries needed for a given initial delay
     *what is 'n' in the 'Sn' formula which denotes the x in 2pow(x) rule
     */
    private static int getMaxRetries(int a, int n) {
        // The second argument is treated as the total time budget: 1000 / 100 + 1 = 11, and
        // floor(log2 11) = 3 doublings.
        float d = (((float) n / (float) a) + 1);
        return (int) Math.floor(Math.log(d) / Math.log(2));
    }

    private static int calculateSuccessThresholdPercentage(int failureThresholdPercentage) {
        return 100 - failureThresholdPercentage;
    }
}
