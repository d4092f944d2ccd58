/*
 * Keeps experiment metadata current by polling a data service on a background schedule and pushing
 * each result to registered listeners. The constructor builds the HTTP client, optionally builds a
 * retry policy and circuit breaker, and starts the schedule at once. Polling therefore begins
 * before any listener registers, but runs with no listeners return without a request. Each run
 * asks for changes since lastUpdated, which advances only after every listener has been notified.
 * Failures go to the CacheStateChangeListener instead of escaping the task, and stopUpdates drops
 * the listeners and shuts down the executor.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.client.CacheStateChangeListener;
import com.intuit.identity.exptplatform.android.client.ExperimentDataChangeListener;
import com.intuit.identity.exptplatform.android.client.ExperimentDataProvider;
import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

public class PollingDataProvider implements ExperimentDataProvider {

    /**
     * The value 2 serves as the HashSet initial capacity, the scheduler pool size and the HTTP
     * client's idle connection limit.
     */
    private static final int DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS = 2;
    private static final String THREAD_POOL_NAME = "CacheRefreshPool";
    private static final String SERVICE_NAME = "CacheRefreshService";
    private static final int DEFAULT_POLLING_INTERVAL_SECS = 30;
    private static final boolean IS_DAEMON = true;

    private ClientInfo clientInfo;
    private CacheScope cacheScope;
    private CountDownLatch httpClientLock;
    private URI dataServiceURI;
    private URI cdnDataServiceURI;
    private int dataServiceCXTimeout;
    private int dataServiceReadTimeout;
    private int pollingInterval;
    private int initialDelay;
    /**
     * Millisecond timestamp sent with each poll; the constructor replaces this initial value with
     * its lastUpdated argument.
     */
    private long lastUpdated = System.currentTimeMillis();
    private HttpClient.DataServiceHttpClient dataServiceHttpClient;
    private ScheduledExecutorService exec = null;
    private boolean isEnableRetriesAndCircuitBreakers;
    private RetryProperties refreshRetryProperties;
    private CacheStateChangeListener cacheStateChangeListener;
    private CircuitBreaker circuitBreaker;
    private RetryPolicy retryPolicy;

    /**
     * Written by getUpdates and stopUpdates and iterated by the polling thread.
     */
    Set<ExperimentDataChangeListener> listenerSet;

    public PollingDataProvider(ClientInfo clientInfo, CacheScope cacheScope, URI dataServiceURI, URI cdnDataServiceURI,
                               int dataServiceCXTimeout, int dataServiceReadTimeout, boolean isEnableRetriesAndCircuitBreakers,
                               RetryProperties refreshRetryProperties, int pollingInterval, long lastUpdated,
                               int initialDelay, CacheStateChangeListener cacheStateChangeListener) {
        this.clientInfo = clientInfo;
        this.cacheScope = cacheScope;
        this.httpClientLock = new CountDownLatch(1);
        this.dataServiceURI = dataServiceURI;
        this.cdnDataServiceURI = cdnDataServiceURI;
        this.dataServiceCXTimeout = dataServiceCXTimeout;
        this.dataServiceReadTimeout = dataServiceReadTimeout;
        this.isEnableRetriesAndCircuitBreakers = isEnableRetriesAndCircuitBreakers;
        this.refreshRetryProperties = refreshRetryProperties;
        this.pollingInterval = pollingInterval;
        this.lastUpdated = lastUpdated;
        this.cacheStateChangeListener = cacheStateChangeListener;
        listenerSet = new HashSet<ExperimentDataChangeListener>(DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);

        dataServiceHttpClient = new HttpClient.DataServiceHttpClient(this.clientInfo, dataServiceURI, cdnDataServiceURI,
                dataServiceCXTimeout, dataServiceReadTimeout, DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);

        if (isEnableRetriesAndCircuitBreakers) {
            circuitBreaker = IXPFailsafe.getCircuitBreaker(clientInfo, refreshRetryProperties, SERVICE_NAME);
            retryPolicy = IXPFailsafe.getRetryPolicy(this.refreshRetryProperties, IXPClientInitializationException.class);
        }

        // Schedules polling from inside the constructor; the initialDelay field is set in
        // pollForUpdates, not here.
        pollForUpdates(initialDelay);
    }

    @Override
    public void getUpdates(ExperimentDataChangeListener listener) {
        // Recreates the set after stopUpdates nulled it, but polling does not restart because exec
        // stays null.
        if (listenerSet == null) {
            listenerSet = new HashSet<ExperimentDataChangeListener>(DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);
        }
        listenerSet.add(listener);
    }

    @Override
    public void stopUpdates() {
        // Acts only on a live executor, so a second call does nothing.
        if (exec != null && !exec.isShutdown()) {
            listenerSet.clear();
            listenerSet = null;
            exec.shutdown();
            try {
                // Gives a running poll 40 ms to finish, then interrupts it; a run that sees the
                // interrupt flag at its start returns early.
                if (!exec.awaitTermination(40, TimeUnit.MILLISECONDS)) {
                    exec.shutdownNow();
                }
            } catch (InterruptedException e) {
                exec.shutdownNow();
            }
            exec = null;
        }
    }

    private void pollForUpdates(int initialDelay) {
        // A zero polling interval falls back to the default for both the interval and the initial delay
        if (pollingInterval == 0) {
            // For example, pollingInterval 0 with initialDelay 5 gives a first poll at 30 s and
            // then one every 30 s, and the 5 is ignored.
            pollingInterval = DEFAULT_POLLING_INTERVAL_SECS;
            this.initialDelay = DEFAULT_POLLING_INTERVAL_SECS;
        } else {
            this.initialDelay = initialDelay;
        }
        // scheduleAtFixedRate rejects a non-positive period, so a negative interval makes the
        // constructor throw IllegalArgumentException.
        callScheduler();
    }

    private void callScheduler() {
        exec = new AllExceptionsHandledThreadPoolExecutor(DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS, THREAD_POOL_NAME, IS_DAEMON);
        // Runs every pollingInterval seconds after initialDelay; at a fixed rate a slow run delays
        // the next one rather than overlapping it.
        exec.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Builds the client on demand if it is absent and releases httpClientLock, a
                // one-count latch.
                if (dataServiceHttpClient == null) {
                    dataServiceHttpClient = new HttpClient.DataServiceHttpClient(clientInfo, dataServiceURI, cdnDataServiceURI,
                            dataServiceCXTimeout, dataServiceReadTimeout, DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);
                    httpClientLock.countDown();
                }

                try {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // With no listeners no request is made and lastUpdated stays put, so the first
                    // run after registration asks for everything since the original timestamp.
                    if (listenerSet == null || listenerSet.size() == 0) {
                        return;
                    }

                    long pollStartedAt = System.currentTimeMillis();
                    Callable<CachePrimingObject> callable = new Callable<CachePrimingObject>() {
                        @Override
                        public CachePrimingObject call() throws IXPClientInitializationException, MalformedURLException {
                            // Reads lastUpdated when the call runs, so failsafe retries within one
                            // poll reuse the same timestamp.
                            return dataServiceHttpClient.getUpdateSince(lastUpdated, cacheScope);
                        }
                    };

                    CachePrimingObject responseObject;
                    // Without retries or a circuit breaker the fetch runs once directly; otherwise
                    // failsafe wraps it.
                    if (circuitBreaker == null && retryPolicy == null) {
                        responseObject = callable.call();
                    } else {
                        responseObject = IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker).get(callable);
                    }
                    for (ExperimentDataChangeListener listener : listenerSet) {
                        listener.experimentMetadataChanged(responseObject);
                    }
                    // Set after notification so a failed fetch or listener is retried from the
                    // same timestamp on the next run; uses the time the request started.
                    lastUpdated = pollStartedAt;
                } catch (Exception e) {
                    // Catching here keeps the fixed-rate task alive, since an exception escaping
                    // run would cancel later executions. Failsafe wrappers are unwrapped so the
                    // listener gets the underlying cause.
                    Exception exception = IXPFailsafe.extractFailsafeExceptionCause(e);
                    cacheStateChangeListener.onCacheRefreshFailure(exception);
                }
            }
        }, initialDelay, pollingInterval, TimeUnit.SECONDS);
    }
}
