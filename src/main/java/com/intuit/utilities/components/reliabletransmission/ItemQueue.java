package com.intuit.utilities.components.reliabletransmission;

import android.app.Application;
import android.util.Log;

import androidx.room.Room;

import com.android.volley.VolleyError;
import com.intuit.utilities.components.reliabletransmission.Metrics.MetricsMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Item Queue orchestrates the work of - insert, drain, dispatch, retry and purge
 * The default item queue implementation uses sqlLite as the storage mechanism.
 * With each of the behaviors like insert, dispatch, retry and purge interchangeable
 *
 */
public class ItemQueue implements DispatcherCallback {

    private Dispatcher dispatcher;
    private Collector collector;
    private Transformer transformer;
    private PurgeStrategy purgeStrategy;
    private RetryStrategy retryStrategy;
    private RTConfiguration configuration;

    private SQLiteItemStore itemStore;
    private ExecutorService executorService;
    private ItemQueueCallback itemQueueCallback;


    // TODO: get rid of all these vars below. They're quite redundant
    private String url;
    private int method;
    private Map<String, String> headers;
    private Map<String, String> queryParams;

    private MetricsMonitor metricsMonitor;

    private DispatcherTimerTask timertask;
    private Timer timer;
    private Boolean isTimerStarted = false;

    /**
     * Constructor which accepts all the custom behaviors helps with testing.
     * Application is passed to this constructor due to the need for a local Context
     *
     * @param configuration configuration specific to this item queue
     * @param dispatcher Dispatcher to use to handle network requests
     * @param collector Collector to use to collect items
     * @param transformer Transformer to transform a list of items to a network request
     * @param retryStrategy strategy to use when network fails
     * @param purgeStrategy Purge stategy to use when item queue size is exceeded
     * @throws RTException If Null Identifier is given in the configuration
     */
    public ItemQueue(Application application, RTConfiguration configuration, Dispatcher dispatcher, Collector collector,
                     Transformer transformer, RetryStrategy retryStrategy, PurgeStrategy purgeStrategy) throws RTException {

        this.configuration = configuration;
        // The identifier is also the database name, so two queues with the same identifier share
        // one store.
        if (configuration.getItemStoreIdentifier() == null)
            throw new RTException("Please give the item queue a unique identifier");

        itemStore = Room.databaseBuilder(application.getApplicationContext(),
                SQLiteItemStore.class, configuration.getItemStoreIdentifier())
                .fallbackToDestructiveMigration()
                .build();

        this.collector = collector;

        this.transformer = transformer;

        this.dispatcher = dispatcher;
        url = configuration.getUrl();
        method = configuration.getMethod();
        headers = configuration.getHeaders();
        queryParams = configuration.getQueryParams();

        this.purgeStrategy = purgeStrategy;

        this.retryStrategy = retryStrategy;

        // The dispatcher reports back to this queue, so this must be set before the timer starts
        // dispatching.
        this.dispatcher.setDispatcherCallback(this);

        this.executorService = createThreadPoolExecutor();

        this.metricsMonitor = new MetricsMonitor();
        metricsMonitor.setConfigurationValues(configuration);

        // The timer is started from the constructor, so the first drain can run before a callback
        // is set.
        this.start();
    }

    private ThreadPoolExecutor createThreadPoolExecutor() {

        // Java native thread pool executor
        return new ThreadPoolExecutor(
                Constants.DEFAULT_THREADPOOL_SIZE,
                Constants.DEFAULT_MAX_THREADPOOL_SIZE,
                Constants.DEFAULT_KEEP_ALIVE_SECS,
                TimeUnit.SECONDS,
                // The blocking queue is bounded here. If there is ever a scenario where this blocking queue is full, and client sends an insert request
                // this insert request will be dropped and an error will be returned through the callback.
                new LinkedBlockingQueue<Runnable>(Constants.DEFAULT_THREADPOOL_QUEUE_CAPACITY),
                // Handler that will handle rejected runnables. This will trigger an error out of the
                // item queue callback
                signalRejectionHandler()
        );
    }

    /**
     * This handler providers our rejection implementation of rejected runnable
     *
     * @return RejectedExecutionHandler Our implementation of rejecting a runnable when thread pool exceeds size
     */
    private RejectedExecutionHandler signalRejectionHandler() {

        // make final instance of item queue, so that we can pass it into our inner anonymous class
        final ItemQueue itemQueue = this;

        return new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (itemQueueCallback != null) {
                    // The rejected runnable is dropped; without a callback the loss is silent.
                    itemQueueCallback.onError(itemQueue, null, new RTException("Item cannot be transmitted because thread pool queue limit has been exceeded"));
                }
            }
        };
    }

    /**
     * Constructor that uses default implementation for Collector, transformer and dispatcher
     *
     * @param application application instance is passed in to help with creating unique itemstore
     * @param configuration configuration specific to this item queue
     * @throws RTException if itemstore identifier is null
     */
    public ItemQueue(Application application, RTConfiguration configuration) throws RTException {
        this(application, configuration, new DefaultDispatcher(application, configuration), new DefaultCollector(), new BaseHTTPTransformer(), new DefaultRetryStrategy(configuration), new DefaultPurgeStrategy(configuration));
    }

    /**
     * Transforms an item to a network request using the proper transformer.
     *
     * @param transformer A transformer used for this particular item queue
     * @param method The request method to use
     * @param url The full URL to make a request to
     * @param queryParameters A set of query parameters to be included in the request
     * @param headers The headers on the request
     * @param items The item which needs to be transformed
     * @return the transformd network request, or null if the transform fails
     */
    public NetworkRequest buildNetworkRequest(Transformer transformer, int method, String url, Map<String, String> queryParameters, Map<String, String> headers, List<Object> items) {
        NetworkRequest request = new NetworkRequest();

        try {
            HTTPTransformResult transformResult = transformer.transform(headers, queryParameters, items);

            request.setPayload(transformResult.getBody());
            request.setHeaders(transformResult.getHeaders());
            request.setQueryParams(transformResult.getQueryParams());
            request.setUrl(url);
            request.setMethod(method);

        } catch (Exception e) {
            // TODO: what happens here?
            Log.d("ReliableTransmission", Log.getStackTraceString(e));
            return null;
        }

        return request;
    }

    /**
     * Insert an item into the underlying store. This operation is async and does not guarantee a
     * successful insertion. This method will trigger an asynchronous drain if the item queue has
     * reached capacity. Additionally, this will trigger an asynchronous purge if there is not enough
     * storage space
     *
     * @param item A Item to insert into the item queue
     */
    public void insert(final Item item) throws Exception {
        if (item == null) {
            throw new RTException("Item cannot be null");
        } else if (item.getObjectSize() > Constants.MAX_ITEM_SIZE) {
            throw new RTException("Due to SQLite limitations, this item larger than 500KB will not be inserted");
        }

        metricsMonitor.incrementInsertCount();

        // make final instance of item queue, so that we can pass it into our inner anonymous class
        final ItemQueue itemQueue = this;

        // Everything below runs on the pool, so errors from storing are not thrown to the caller.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // if max item queue size is 0, assume that user doesn't want to store the item.
                // Do nothing
                if (configuration.getMaxItemQueueSize() == 0) {
                    return;
                }

                itemStore.insert(item);

                // 536576 = 524 * 1024 bytes. Reaching this forces a full drain and skips the purge
                // check.
                if (getCurrentItemStoreSize() >= 536576) {
                    // Force a drain if the payload size is about to reach SQLites payload size
                    // limit. This is max allowed payload size + some additional quota for sqlite
                    // cushion
                    drain(true);
                    return;
                } else if (getTotalStoreSize() > purgeStrategy.getMaxStorageInBytes()) {
                    // If the current store size is too big, only then delegate to the purge strategy
                    purgeStrategy.onStorageLimitExceeded(itemQueue);
                }

                // Non-forced drain lets the collector decide whether enough items have built up to
                // send.
                drain(false);
            }
        });
    }

    /**
     * Convenience method to let clients insert an object directly without having to wrap it in an item.
     */
    public void insertObject(Object object) throws Exception {
        if (object == null) {
            throw new RTException("Object cannot be null");
        }
        insert(new Item(object));
    }

    /**
     * Drain the configured item queue instance. Drain is defined as the act of converting all of the
     * items into one or more network requests and sending this through the configured dispatcher. This
     * call is a noop if there are no items in the store. Note that this call is asynchronous
     */
    public void drain() {
        drain(true);
    }

    /**
     * @param force whether items should be collected regardless of the item queue size.
     *              Failed requests are always retried first, regardless of force
     */
    public void drain(final boolean force) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Before I collect anything, I'm going to make sure that I always try to dispatch failed requests
                retryRequests();

                // TODO: What happens if retryRequests fails?

                synchronized (this) {
                    // Synchronizes on the Runnable, which is a new object per call, so concurrent
                    // drains do not exclude each other.
                    List<Item> itemsCurrentlyInTransit = collector.collect(itemStore, configuration, force);

                    if (itemsCurrentlyInTransit.size() == 0) {
                        return;
                    }

                    // TODO: so why delete them?! They just got collected...
                    int recordsDeleted = itemStore.deleteItems(itemsCurrentlyInTransit);

                    // TODO: so why do we check the write lock for this?
                    if (collector instanceof DefaultCollector) {
                        ((DefaultCollector)collector).setItemStoreGetAllItemsRunning(false);
                        // Clearing the flag and waking waiters must happen on every path after
                        // collect, before any early return.
                        this.notifyAll();
                    }

                    // If for some reason the items cannot be deleted stop here
                    if (recordsDeleted != itemsCurrentlyInTransit.size()) {
                        return;
                    }

                    // *********************************************
                    // Now that we have reached here, we will dispatch requests ---
                    // each request is saved in the DB until it succeeds or the number of retries is exceeded.
                    // In this transfer, the overall items greater than the max allowed filesize will be divided and sent in chunks.
                    List<Object> chunkInTransit = new ArrayList<>();
                    long payloadSize = 0;

                    for (Item item : itemsCurrentlyInTransit) {
                        long objectSize = item.getObjectSize();
                        // Items over 500 * 1024 bytes are skipped and have already been deleted,
                        // so they are lost.
                        if (objectSize > Constants.MAX_ITEM_SIZE) {
                            Log.w("ReliableTransmission", " item payload size is more than 500kb, Unable to dispatch this item");
                        } else if ((payloadSize + objectSize) > Constants.MAX_BATCH_SIZE) {
                            // With an empty chunk nothing is sent; the item then starts a chunk of
                            // its own.
                            if (chunkInTransit.size() > 0) {
                                // before we set the payloadSize to objectSize
                                // we will dispatch current chunkInTransit
                                NetworkRequest request = buildNetworkRequest(transformer, method, url, queryParams, headers, chunkInTransit);

                                // itemsTransit.size() is passed to know the metrics of drain condition
                                if (request != null) {
                                    dispatchNetworkRequest(request, chunkInTransit.size());
                                } else {
                                    requeueChunk(chunkInTransit);
                                }

                                // Once drained, we should clean the chunkInTransit field
                                chunkInTransit.clear();
                            }

                            // it is possible that the objectSize computed from
                            // a given item can be greater than max allowed item size
                            // we will not be dispatching this item and rather with warning we
                            // will be skipping it.
                            if (objectSize > Constants.MAX_ITEM_SIZE) {
                                Log.w("ReliableTransmission", " item payload size is more than 500kb, Unable to dispatch this item");
                            } else {
                                // we will set the current payload size
                                // to objectSize of current item
                                // and fill in the chunkITransmit
                                chunkInTransit.add(item);
                                payloadSize = item.getObjectSize();
                            }
                        } else {
                            // item object is small and has part of byte limit
                            // we need to add it to the chunk
                            chunkInTransit.add(item);
                            payloadSize += item.getObjectSize();
                        }
                    }

                    // Sends the remaining partial chunk; without this the last items would be
                    // dropped.
                    if (chunkInTransit.size() > 0) {
                        NetworkRequest request = buildNetworkRequest(transformer, method, url, queryParams, headers, chunkInTransit);
                        if (request != null) {
                            dispatchNetworkRequest(request, chunkInTransit.size());
                        } else {
                            requeueChunk(chunkInTransit);
                        }
                        chunkInTransit.clear();
                    }
                }
            }
        });
    }

    /**
     * Puts the items of a chunk that could not be transformed back into the store.
     */
    private void requeueChunk(List<Object> chunk) {
        for (Object item : chunk) {
            itemStore.insert((Item) item);
        }
    }

    /**
     * Helper method to save the request to DB for implementing retry logic.
     * Also, tells the dispatcher to send the transmission.
     */
    private void dispatchNetworkRequest(NetworkRequest request, int batchSize) {
        // Marked in progress before saving so retryRequests does not pick it up while the first
        // send is pending.
        request.setDispatchInProgress(true);
        // TODO: I think it's a bad idea to save the request to storage so prior to sending it...

        // we save in db
        itemStore.insertNetworkRequest(request);

        // we dispatch for drain
        dispatcher.dispatch(request);

        // record metrics
        metricsMonitor.setActualDispatchInterval(System.currentTimeMillis());
        metricsMonitor.setBatchSize(batchSize);
    }


    /**
     * Helper method to help retry failed requests.
     * This will look for requests that have failed (aka not in progress).
     * Then based on the current counter and maxCount, it will go ahead and retry
     * requests one by one.
     */
    private void retryRequests() {
        // At most 2 failed requests are retried per drain.
        List<NetworkRequest> requests = itemStore.getRequestsNotInProgress(Constants.NUMBER_OF_REQUESTS_TO_RETRY);

        for (NetworkRequest request : requests) {

            // if, the retry strategy is configured, we check if max retry has exceeded.
            if (retryStrategy != null && retryStrategy.maxRetryCountExceeded(request)) {
                // The purge strategy decides what happens to the request; it is skipped for retry
                // in this pass.
                purgeStrategy.onRetryCountExceeded(this, request);
                metricsMonitor.incrementBatchDeletedDueToRetry();

                // notify the client for failed streaming app.
                if (itemQueueCallback != null) {
                    itemQueueCallback.onError(this, request, new RTRetryCountExceededVolleyError("Retry count exceeded"));
                }
                continue;
            }

            // here we check with retry time
            long currentTime = System.currentTimeMillis();
            long requestRetryTime = request.getRetryTime();
            // A request whose retry time has not yet come is left for a later drain.
            if (currentTime >= requestRetryTime) {
                Log.d("ReliableTransmission", "Failed to Send, will retry request with id " + request.getId());
                // The count is raised in memory only; it reaches storage when the request status
                // is next updated.
                request.setRetryCount(request.getRetryCount() + 1);
                dispatcher.dispatch(request);
                metricsMonitor.incrementRetrycount();
            }
        }
    }

    /**
     * Helper method to update the database with the status of dispatch / in progress update
     *
     * @param request the request to update
     * @param inProgressStatus whether the request is being dispatched
     */
    private void updateNetworkRequestDispatchStatus(NetworkRequest request, boolean inProgressStatus) {
        request.setDispatchInProgress(inProgressStatus);
        itemStore.updateNetworkRequest(request);
    }

    /**
     * This method is called to start the item queue dispatchers. The configuration option interval
     * controls the frequency of this task. This method is idempotent.
     */
    public void start() {
        // Not synchronized, so concurrent calls can start two timers.
        if (!isTimerStarted) {
            isTimerStarted = true;
            timertask = new DispatcherTimerTask(this);

            timer = new Timer();

            // TODO: don't like here - pass it into schedule()
            // both timer delay and purge interval is configured in seconds.
            // so converting it here to milliseconds.
            Integer delay = configuration.getIntervalSeconds() * 1000;
            Integer intervalMilliSec = configuration.getIntervalSeconds() * 1000;

            timer.schedule(timertask, delay, intervalMilliSec);
        } else {
            // TODO: This is nonsense logging. Remove this else
            Log.d("ReliableTransmission", "Dispatcher is already started");
        }
    }

    /**
     * This method is called to stop the item queue dispatchers. This method is idempotent.
     */
    public void stop() {
        if (isTimerStarted) {
            isTimerStarted = false;
            // A cancelled Timer cannot be reused, so start creates a new one.
            timer.cancel();
        } else {
            // TODO: This is nonsense logging. Remove this else
            Log.d("ReliableTransmission", "Dispatcher has already been stopped");
        }
    }

    /**
     * Success method of the dispatcher. This will remove the successfully sent request from the store.
     * This method will also fire the success callback
     *
     * @param dispatcher the dispatcher used
     * @param request the request that was sent
     * @param response the response body
     */
    @Override
    public void dispatchSuccess(Dispatcher dispatcher, final NetworkRequest request, String response) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
               // The delete runs on the pool, so the success callback may fire before the request
               // leaves storage.
               itemStore.deleteNetworkRequests(request);
            }
        });
        if (itemQueueCallback != null) {
            itemQueueCallback.onSuccess(this, request);
        }
    }

    /**
     * Failure method of the dispatcher. This method will mark the failed network request as no longer
     * in progress so it can be retried, and let the retry strategy know.
     * This method will also trigger the failure callback.
     *
     * @param dispatcher the dispatcher used
     * @param request the request that failed
     * @param error the error returned
     */
    @Override
    public void dispatchFailed(Dispatcher dispatcher, final NetworkRequest request, final VolleyError error) {

        // make final instance of item queue, so that we can pass it into our inner anonymous class
        final ItemQueue itemQueue = this;

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Marking it not in progress makes it eligible for retryRequests on a later drain.
                updateNetworkRequestDispatchStatus(request, false);

                // also, let the retry strategy know so necessary action can be taken.
                if (retryStrategy != null) {
                    retryStrategy.onSendFailed(itemQueue, request, error);
                }
            }
        });

        if (itemQueueCallback != null) {
            itemQueueCallback.onError(this, request, error);
        }
    }

    /**
     * Callback method for notifying before the network request is sent. This callback has a chance
     * of modifying the prepared network request object.
     *
     * This method is synchronous so the callback can modify the request.
     *
     * @param dispatcher the dispatcher used
     * @param request the request prepared
     */
    @Override
    public void dispatchInitiated(Dispatcher dispatcher, NetworkRequest request) {

        if (itemQueueCallback != null) {
            // The callback runs before the status update, so its changes to the request are saved
            // with it.
            itemQueueCallback.onPrepareNetworkRequest(this, request);
        }
        updateNetworkRequestDispatchStatus(request, true);
    }

    /**
     * This is the callback for the user to get callbacks on the ItemQueue object
     *
     * @return the current callback
     */
    public ItemQueueCallback getItemQueueCallback() {
        return itemQueueCallback;
    }

    /**
     * This is the callback for the user to get callbacks on the ItemQueue object
     *
     * @param itemQueueCallback the callback to use
     */
    public void setItemQueueCallback(ItemQueueCallback itemQueueCallback) {
        this.itemQueueCallback = itemQueueCallback;
    }

    /**
     * The current dispatcher
     */
    protected Dispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * @return The the sum of bytes stored in the current table size
     */
    protected int getCurrentItemStoreSize() {
        return itemStore.getCurrentItemStoreSize();
    }

    /**
     * @return The sum of bytes stored in the current table size
     */
    protected int getCurrentNetworkRequestStoreSize() {
        return itemStore.getCurrentNetworkRequestStoreSize();
    }

    /**
     * @return current total amount of store used in bytes
     */
    protected int getTotalStoreSize() {
        // Sum of both tables; this is what is compared with the purge limit.
        return getCurrentItemStoreSize() + getCurrentNetworkRequestStoreSize();
    }

    /**
     * @return the total item count in the store
     */
    protected int getItemCount() {
        return itemStore.getOverallItemCount();
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public Transformer getTransformer() {
        return transformer;
    }

    public ItemStore getItemStore() {
        return itemStore;
    }

    public MetricsMonitor getMetricsMonitor() {
        return metricsMonitor;
    }

    /*
    Replaces the item store, e.g. with a mocked one in tests.
     */
    void setItemStore(SQLiteItemStore itemStore) {
        this.itemStore = itemStore;
    }
}
