/*
 * Sends tracking data to a remote service: assignment records are queued and posted in batches,
 * and events are posted immediately. track adds records to an unbounded queue while the client
 * reports online. Unless unit-test mode is set, the constructor starts a scheduled executor that
 * periodically calls flushMessages. That method drains up to DEFAULT_FLUSH_SIZE records once
 * enough have queued or enough time has passed, while flush drains everything. The batch path and
 * trackEvents both serialize each item to JSON, join the items into one array payload, and post it
 * either once or through the shared retry policy and circuit breaker. stopUpdates shuts the
 * executor down.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.base.Joiner;
import com.intuit.identity.exptplatform.android.client.IXPClientFactory;
import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.client.TrackingService;
import com.intuit.identity.exptplatform.android.exceptions.IXPTrackingServiceException;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.android.tracking.Event;
import com.intuit.identity.exptplatform.android.tracking.EventTypeEnum;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.tracking.TrackingData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

/**
 * Service responsible for tracking data on the remote tracking service.
 */
public class DefaultTrackingService implements TrackingService {

    /** Service name used for the circuit breaker */
    private static final String SERVICE_NAME = "TrackingService";

    /**
     * Name and daemon flag handed to AllExceptionsHandledThreadPoolExecutor when the consumer is
     * spawned.
     */
    private static final String CONSUMER_NAME = "TrackingConsumer";

    private static final boolean IS_DAEMON = true;

    /** consumer thread count */
    private static final int CONSUMER_THREADS = 2;

    /** initial delay for the consumer thread. */
    private static final int START_DELAY_SECONDS = 2;

    /** Assignment tracking message flush interval (in seconds). */
    int flushMessageInterval;

    /** Assignment tracking message flush size. */
    int flushSize;

    /** queue used for storing assignment related tracking data */
    private LinkedBlockingQueue<TrackingData> queue;

    /** polling interval in seconds. */
    private int executorServicePeriod;

    /** default flush interval */
    private static final int DEFAULT_FLUSH_INTERVAL = 15;

    /** default flush size */
    private static final int DEFAULT_FLUSH_SIZE = 10;

    /** max flush size */
    static final int MAX_FLUSH_SIZE = 100;

    /**
     * Built once in the constructor and shared by the batch path and trackEvents.
     */
    private HttpClient.TrackingHttpClient trackingHttpClient;

    /** client information object.  */
    ClientInfo clientInfo;

    /**
     * Null together with retryPolicy when retries and circuit breakers are disabled. The same
     * breaker instance guards both assignment and event posts.
     */
    private CircuitBreaker circuitBreaker;

    private RetryPolicy retryPolicy;

    /**
     * Null in unit-test mode and after stopUpdates; otherwise it holds the executor created by
     * spawnConsumerThread.
     */
    private ScheduledExecutorService consumerScheduledExecutor;

    /**
     * Idle-connection cap passed to the TrackingHttpClient.
     */
    private static final int DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS = 2;

    /** Internal variable updated on every flush */
    private volatile long lastUpdatedFrom;
    /** set true if context is unit test. */
    boolean isUnitTestMode;

    /**
     * Requires clientInfo and the endpoint URIs only insofar as TrackingHttpClient needs them.
     * Unless unit-test mode is set, the consumer starts at the end, after every field it reads has
     * been assigned.
     */
    private DefaultTrackingService(ClientInfo clientInfo,
                                   URI assignmentTrackingUri,
                                   URI eventTrackingUri,
                                   int flushMessageInterval,
                                   int flushSize,
                                   boolean isEnableRetriesAndCircuitBreakers,
                                   RetryProperties retryProperties,
                                   int trackingSvcCXTimeout,
                                   int trackingSvcReadTimeout,
                                   Boolean... isUnitTest) {
        // Starting the clock at construction makes the first time-based flush wait a full
        // flushMessageInterval.
        this.lastUpdatedFrom = System.currentTimeMillis();
        this.queue = new LinkedBlockingQueue<TrackingData>();
        this.clientInfo = clientInfo;
        this.flushMessageInterval = flushMessageInterval;
        // flushSize is capped at MAX_FLUSH_SIZE, so 250 becomes 100 and 20 stays 20. The scheduler
        // period follows: an interval of 5 gives 5 seconds, 60 gives 15, and 0 or a negative value
        // gives 15.
        this.flushSize = Math.min(flushSize, MAX_FLUSH_SIZE);
        //the executor service period is the minimum of the flush interval and the default flush interval.
        this.executorServicePeriod = (flushMessageInterval > 0)
                ? Math.min(flushMessageInterval, DEFAULT_FLUSH_INTERVAL) : DEFAULT_FLUSH_INTERVAL;

        this.trackingHttpClient = new HttpClient.TrackingHttpClient(clientInfo,
                                                         assignmentTrackingUri,
                                                         eventTrackingUri,
                                                         trackingSvcCXTimeout,
                                                         trackingSvcReadTimeout,
                DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);

        // When disabled, both failsafe objects stay null, and the post paths make a single direct
        // attempt.
        if (isEnableRetriesAndCircuitBreakers) {
            this.circuitBreaker = IXPFailsafe.getCircuitBreaker(clientInfo,
                                                                retryProperties,
                                                                SERVICE_NAME);
            this.retryPolicy = IXPFailsafe.getRetryPolicy(retryProperties, IXPTrackingServiceException.class);
        }
        // The varargs flag is optional; with no argument, unit-test mode stays false. The builder
        // always passes exactly one value.
        if (isUnitTest != null && isUnitTest.length > 0) {
            this.isUnitTestMode = isUnitTest[0];
        }
        // In unit-test mode no executor exists, so queued records leave only through flush.
        if (!isUnitTestMode) {
            //Start the consumer thread
            spawnConsumerThread(executorServicePeriod);
        }
    }

    /**
     * @return Builder.
     */
    public static DefaultTrackingServiceBuilder builder() {
        return new DefaultTrackingServiceBuilder();
    }

    /**
     * Two daemon threads run flushMessages(false) first after 2 seconds and then every
     * executorServicePeriod seconds. Under the fixed-rate contract of ScheduledExecutorService, a
     * slow run delays the next rather than overlapping it.
     */
    private void spawnConsumerThread(int executorServicePeriod) {
        this.consumerScheduledExecutor =
                new AllExceptionsHandledThreadPoolExecutor(CONSUMER_THREADS, CONSUMER_NAME, IS_DAEMON);
        ScheduledExecutorService localExecutorService = this.consumerScheduledExecutor;
        localExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                flushMessages(false);
            }
        }, START_DELAY_SECONDS, executorServicePeriod, TimeUnit.SECONDS);
    }

    @Override
    public void track(TrackingData trackingData) {
        // Records arriving while the client is offline, outside unit-test mode, are dropped rather
        // than queued. The queue has no practical capacity limit, so add does not block.
        boolean isOnline = IXPClientFactory.getIXPClient().isOnline();
        if (isOnline || isUnitTestMode) {
            queue.add(trackingData);
        }
    }

    /**
     * Pops off data from from the queue and sends it to the remote
     * tracking service.
     */
    private void flushMessages(boolean isMessageQueueFlushNeeded) {
        // A flush happens when forced, when at least 10 records are queued, or when the queue is
        // non-empty and whole elapsed seconds reach flushMessageInterval. With an interval of 15
        // and 3 records queued, a run 16.0 s after the last flush posts them, but a run at 14.9 s
        // computes 14 and waits. Scheduled runs drain at most 10, so a backlog of 25 takes three
        // runs. Offline, nothing is drained and records stay queued.
        boolean isOnline = IXPClientFactory.getIXPClient().isOnline();
        if (isOnline || isUnitTestMode) {
            long currentTime = System.currentTimeMillis();

            if (isMessageQueueFlushNeeded
                    || queue.size() >= DEFAULT_FLUSH_SIZE
                    || (queue.size() > 0 && (currentTime - lastUpdatedFrom) / 1000 >= flushMessageInterval)) {

                List<TrackingData> trackingMessages = new ArrayList<>();
                if (isMessageQueueFlushNeeded) {
                    queue.drainTo(trackingMessages);
                } else {
                    queue.drainTo(trackingMessages, DEFAULT_FLUSH_SIZE);
                }
                if (!trackingMessages.isEmpty()) {
                    this.postToRemoteTrackingService(trackingMessages);
                }
                // Advanced whenever a flush condition held, even if the post failed; drained
                // records are not put back after a failed post.
                this.lastUpdatedFrom = currentTime;
            }
        }
    }

    /**
     * Sends data to the remote tracking service.
     *
     * @param messages List<TrackingData>
     */
    private void postToRemoteTrackingService(List<TrackingData> messages) {
        // Each record is serialized with the shared Jackson mapper, and records that fail
        // serialization are left out. The rest are joined into one JSON array: {"a":1} and {"b":2}
        // become [{"a":1},{"b":2}]. If every record fails, "[]" is still posted.
        boolean isTrackingRequestSuccessful = false;
        final List<String> trackingMessages = new ArrayList<>();
        for (TrackingData trackingData : messages) {
            String message;
            try {
                message = JsonMapper.getJacksonMapperInstance().writeValueAsString(trackingData);
            } catch (JsonProcessingException e) {
                //messages that cannot be serialized are skipped
                continue;
            }
            trackingMessages.add(message);
        }

        Callable<Boolean> postCallable = null;
        // The payload string is rebuilt on each invocation, so every retry sends identical
        // content.
        postCallable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return trackingHttpClient.postTrackingPayload("[" + Joiner.on(",").join(trackingMessages) + "]");
            }
        };

        try {
            if (circuitBreaker == null && retryPolicy == null) {
                //Retries and circuit breakers are disabled - just try a single post
                isTrackingRequestSuccessful = postCallable.call();
            } else {
                isTrackingRequestSuccessful = IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker)
                        .get(postCallable);
            }

            // A false result is turned into an exception so it takes the same handling path as a
            // thrown failure.
            if (!isTrackingRequestSuccessful) {
                throw new IXPTrackingServiceException("HttpClient failure while posting assignment tracking payload");
            }
        } catch (Exception exception) {
            // The exception is passed to IXPFailsafe.extractFailsafeExceptionCause and is not
            // rethrown here; the method's return value is ignored.
            IXPFailsafe.extractFailsafeExceptionCause(exception);
        }
    }

    @Override
    public void flush() {
        // Forces a full drain regardless of queue size or elapsed time, but still sends nothing
        // while offline outside unit-test mode.
        flushMessages(true);
    }

    @Override
    public void trackEvents(List<Event> events) {
        // Events are posted synchronously on the caller's thread and never queued. A null or empty
        // list, or an offline client outside unit-test mode, returns without sending.
        boolean isOnline = IXPClientFactory.getIXPClient().isOnline();
        if (!(isOnline || isUnitTestMode) || events == null || events.size() == 0) {
            return;
        }

        // Serialization, payload format and failure handling mirror postToRemoteTrackingService,
        // but the post goes through postTrackingEvent.
        boolean isEventTrackingRequestSuccessful = false;
        final List<String> eventsPayload = new ArrayList<>();
        for (Event eventData : events) {

            String eventDataString;
            try {
                eventDataString = JsonMapper.getJacksonMapperInstance().writeValueAsString(eventData);
            } catch (JsonProcessingException e) {
                //events that cannot be serialized are skipped
                continue;
            }
            eventsPayload.add(eventDataString);
        }

        Callable<Boolean> eventTrackingCallable = null;
        eventTrackingCallable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return trackingHttpClient.postTrackingEvent("[" + Joiner.on(",").join(eventsPayload) + "]");
            }
        };

        try {
            if (circuitBreaker == null && retryPolicy == null) {
                //Retries and circuit breakers are disabled - just try a single post
                isEventTrackingRequestSuccessful = eventTrackingCallable.call();
            } else {
                isEventTrackingRequestSuccessful = IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker)
                        .get(eventTrackingCallable);
            }

            if (!isEventTrackingRequestSuccessful) {
                throw new IXPTrackingServiceException("HttpClient failure while posting event tracking payload");
            }
        } catch (Exception exception) {
            IXPFailsafe.extractFailsafeExceptionCause(exception);
        }
    }

    @Override
    public void trackExperiencedExperiment(EntityID entityID, int experimentId, long timeStamp) {
        // Builds one XE event and sends it through trackEvents, so it is posted immediately on the
        // caller's thread; a null entityID throws here.
        Event event = Event.builder()
                .withEntityId(entityID.getID())
                .withExperimentId(experimentId)
                .withEventType(EventTypeEnum.XE)
                .withTS(timeStamp)
                .build();

        trackEvents(Arrays.asList(event));
    }

    /**
     * Pretty-prints one record as JSON and falls back to toString when serialization fails.
     */
    private String getTrackingPayloadDebugLogging(TrackingData trackingData) {
        String postReqString;
        try {
            ObjectWriter objectWriterWithDefaultPrettyPrinter =
                    JsonMapper.getJacksonMapperInstance().writerWithDefaultPrettyPrinter();
            postReqString = objectWriterWithDefaultPrettyPrinter.writeValueAsString(trackingData);
        } catch (JsonProcessingException e) {
            postReqString = trackingData.toString();
        }

        return postReqString;
    }


    /**
     * Stops the consumer thread once the client has shutdown.
     */
    @Override
    public void stopUpdates() {
        // Returns early if the consumer was never started or is already stopped. Queued records
        // are not sent by this method.
        if (consumerScheduledExecutor == null
                || consumerScheduledExecutor.isShutdown()) {
            return;
        }

        consumerScheduledExecutor.shutdown();

        try {
            // A run still in progress gets 40 milliseconds to finish before shutdownNow interrupts
            // it.
            if (!consumerScheduledExecutor.awaitTermination(40, TimeUnit.MILLISECONDS)) {
                consumerScheduledExecutor.shutdownNow();
            }
        } catch (InterruptedException ex) {
            // The same forced shutdown is applied if this thread is interrupted while waiting.
            consumerScheduledExecutor.shutdownNow();
        }

        // Clearing the reference makes later calls return at the first check.
        consumerScheduledExecutor = null;
    }

    @Override
    public String toString() {
        return "DefaultTrackingService";
    }

    /**
     * flushMessageInterval and flushSize default to 15 and 10; other fields default to zero, false
     * or null. build always passes isUnitTestMode as the constructor's varargs flag.
     */
    public static final class DefaultTrackingServiceBuilder {

        ClientInfo clientInfo;
        URI remoteAssignmentTrackingURI;
        URI remoteEventTrackingURI;
        int flushMessageInterval = DEFAULT_FLUSH_INTERVAL;
        int flushSize = DEFAULT_FLUSH_SIZE;
        boolean isEnableRetriesAndCB;

        RetryProperties trackingServiceRetryProperties;
        int trackingSvcCXTimeout;
        int trackingSvcReadTimeout;

        boolean isUnitTestMode;

        private DefaultTrackingServiceBuilder() {
        }

        public DefaultTrackingServiceBuilder withClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public DefaultTrackingServiceBuilder withRemoteAssignmentTrackingURI(URI remoteAssignmentTrackingURI) {
            this.remoteAssignmentTrackingURI = remoteAssignmentTrackingURI;
            return this;
        }

        public DefaultTrackingServiceBuilder withRemoteEventTrackingURI(URI remoteEventTrackingURI) {
            this.remoteEventTrackingURI = remoteEventTrackingURI;
            return this;
        }

        /**
         * The interval sets both the time threshold in flushMessages and the scheduler period,
         * which is capped at 15 seconds.
         */
        public DefaultTrackingServiceBuilder withFlushMessageInterval(int flushMessageInterval) {
            this.flushMessageInterval = flushMessageInterval;
            return this;
        }

        /**
         * Values above 100 are reduced to 100 by the constructor.
         */
        public DefaultTrackingServiceBuilder withFlushSize(int flushSize) {
            this.flushSize = flushSize;
            return this;
        }

        public DefaultTrackingServiceBuilder withIsEnableRetriesAndCB(boolean isEnableRetriesAndCB) {
            this.isEnableRetriesAndCB = isEnableRetriesAndCB;
            return this;
        }

        public DefaultTrackingServiceBuilder withTrackingServiceRetryProperties(
                RetryProperties trackingServiceRetryProperties) {
            this.trackingServiceRetryProperties = trackingServiceRetryProperties;
            return this;
        }

        public DefaultTrackingServiceBuilder withTrackingSvcCXTimeout(int trackingSvcCXTimeout) {
            this.trackingSvcCXTimeout = trackingSvcCXTimeout;
            return this;
        }

        public DefaultTrackingServiceBuilder withTrackingSvcReadTimeout(int trackingSvcReadTimeout) {
            this.trackingSvcReadTimeout = trackingSvcReadTimeout;
            return this;
        }

        /**
         * In unit-test mode the background consumer is not started, and tracking proceeds even
         * when the client reports offline.
         */
        public DefaultTrackingServiceBuilder withIsUnitTestMode(boolean isUnitTestMode) {
            this.isUnitTestMode = isUnitTestMode;
            return this;
        }

        /**
         * Unless unit-test mode is set, building starts the background executor immediately, so
         * stopUpdates is needed to end it.
         */
        public DefaultTrackingService build() {
            return new DefaultTrackingService(clientInfo,
                                              remoteAssignmentTrackingURI,
                                              remoteEventTrackingURI,
                                              flushMessageInterval,
                                              flushSize,
                                              isEnableRetriesAndCB,
                                              trackingServiceRetryProperties,
                                              trackingSvcCXTimeout,
                                              trackingSvcReadTimeout,
                                              isUnitTestMode);
        }
    }
}
