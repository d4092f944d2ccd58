/*
 * Tests drive ItemQueue against a local HTTP server that records each request and answers with a
 * canned response per path. Each queue comes from the queue helper with its own store identifier,
 * and each test sends by calling drain explicitly. The usual path is: insert an object, wait until
 * the store counts it, drain, take the recorded request from the server, then check the method,
 * headers and body, and that the store shrank. The retry and purge strategies are also checked
 * directly against the store.
 */
package com.intuit.utilities.components.reliabletransmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.intuit.utilities.Waits;
import com.intuit.platform.standin.PlatformStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The persistent queue, its Room store, dispatcher, retry and purge strategies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemQueueTest {

    private PlatformStandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps recorded requests and canned responses from leaking
        // between tests.
        server = new PlatformStandInServer();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test releases its port.
        server.stop();
    }

    /**
     * A distinct name per test gives each queue its own store, so items left over from one test
     * never appear in another's counts.
     */
    private ItemQueue queue(String name, int maxRetries) throws Exception {
        RTConfiguration configuration = new RTConfiguration();
        configuration.setItemStoreIdentifier(name);
        configuration.setUrl(server.url("/events"));
        // One hour between intervals, so in these tests sending is started by the explicit drain
        // calls.
        configuration.setIntervalSeconds(3600);
        configuration.setMaxRetries(maxRetries);
        return new ItemQueue(RuntimeEnvironment.getApplication(), configuration);
    }

    @Test
    public void insertedItemIsSentGzippedAndItsRequestRemovedOnSuccess() throws Exception {
        server.put("/events", PlatformStandInServer.Response.json(200, "{}"));
        final ItemQueue queue = queue("sent", 3);

        queue.insertObject(Collections.singletonMap("k", "v"));
        // Inserting does not finish at once, so drain is only called after the item shows up in
        // the count.
        Waits.until("the insert", () -> Waits.off(queue::getItemCount) == 1);
        queue.drain();

        PlatformStandInServer.Request request = Waits.take(server);
        assertEquals("POST", request.method);
        assertEquals("gzip", request.header("Content-Encoding"));
        // The decoded body must be a JSON array holding one entry with a numeric timestamp and the
        // inserted map under object.
        assertTrue(request.bodyText(), request.bodyText().matches("\\[\\{\"timestamp\":\\d+,\"object\":\\{\"k\":\"v\"\\}\\}\\]"));
        // A successful send removes its request and then its items, so both counts must reach
        // zero.
        Waits.until("the sent request to leave the store", () -> Waits.off(queue::getCurrentNetworkRequestStoreSize) == 0);
        assertEquals(0, (int) Waits.off(queue::getItemCount));
    }

    @Test
    public void headersChangedBetweenDrainsAreNotCarriedIntoTheNextRequest() throws Exception {
        server.put("/events", PlatformStandInServer.Response.json(200, "{}"));
        final ItemQueue queue = queue("headers", 3);
        queue.setHeaders(new HashMap<>(Collections.singletonMap("X-First", "1")));
        queue.insertObject("first");
        Waits.until("the first insert", () -> Waits.off(queue::getItemCount) == 1);
        queue.drain();
        assertEquals("1", Waits.take(server).header("X-First"));

        queue.setHeaders(new HashMap<>(Collections.singletonMap("X-Second", "2")));
        queue.insertObject("second");
        // A count of 1 here depends on the first item having left the store after its successful
        // send.
        Waits.until("the second insert", () -> Waits.off(queue::getItemCount) == 1);
        queue.drain();
        PlatformStandInServer.Request second = Waits.take(server);
        assertEquals("2", second.header("X-Second"));
        // Headers set by setHeaders replace the earlier ones rather than merging with them.
        assertNull(second.header("X-First"));
    }

    @Test
    public void itemOverTheBatchSizeThatInsertAcceptsIsSentInARequestOfItsOwn() throws Exception {
        server.put("/events", PlatformStandInServer.Response.json(200, "{}"));
        final ItemQueue queue = queue("large", 3);
        // 300,000 characters, built before the small item is inserted.
        String large = "x".repeat(300 * 1000);
        queue.insertObject(large);
        Waits.until("the large insert", () -> Waits.off(queue::getItemCount) == 1);
        queue.insertObject("small");
        Waits.until("the small insert", () -> Waits.off(queue::getItemCount) == 2);
        queue.drain();

        // The two bodies are joined, so the test passes whichever request arrives first.
        String bodies = Waits.take(server).bodyText() + Waits.take(server).bodyText();
        assertTrue(bodies.contains("\"object\":\"" + large + "\""));
        assertTrue(bodies.contains("\"object\":\"small\""));
    }

    @Test
    public void failedRequestIsRetriedThenPurgedWhenRetriesRunOut() throws Exception {
        // Every POST gets a 500, so each send fails.
        server.put("/events", PlatformStandInServer.Response.json(500, "{}"));
        // With maxRetries 1: the first drain fails, the second drain is one retry that also fails,
        // and the third drain finds the limit reached and purges the request without sending it.
        final ItemQueue queue = queue("retried", 1);
        final AtomicReference<Throwable> lastError = new AtomicReference<>();
        queue.setItemQueueCallback(new ItemQueueCallback() {
            public void onSuccess(ItemQueue q, NetworkRequest r) { }
            public void onError(ItemQueue q, NetworkRequest r, Throwable error) { lastError.set(error); }
            public void onPrepareNetworkRequest(ItemQueue q, NetworkRequest r) { }
        });
        queue.insertObject("payload");
        Waits.until("the insert", () -> Waits.off(queue::getItemCount) == 1);

        queue.drain();
        Waits.take(server);
        // After a failure the request stays in the store and is no longer marked in progress.
        Waits.until("the failure to be stored", () -> Waits.off(() -> queue.getItemStore().getRequestsNotInProgress(5)).size() == 1);

        queue.drain();
        Waits.take(server);
        Waits.until("the retry to fail", () -> Waits.off(() -> queue.getItemStore().getRequestsNotInProgress(5)).size() == 1);
        // After the second failure the stored request shows one retry.
        assertEquals(1, Waits.off(() -> queue.getItemStore().getRequestsNotInProgress(5)).get(0).getRetryCount());

        queue.drain();
        // The purge reports RTRetryCountExceededVolleyError through onError.
        Waits.until("the purge", () -> lastError.get() instanceof RTRetryCountExceededVolleyError);
        Waits.until("the request to leave the store", () -> Waits.off(queue::getCurrentNetworkRequestStoreSize) == 0);
    }

    @Test
    public void retryLimitCountsRetriesNotAttempts() throws Exception {
        RTConfiguration configuration = new RTConfiguration();
        configuration.setMaxRetries(3);
        DefaultRetryStrategy strategy = new DefaultRetryStrategy(configuration);
        NetworkRequest request = new NetworkRequest();
        request.setRetryCount(2);
        // With maxRetries 3, a count of 2 is still within the limit.
        assertFalse(strategy.maxRetryCountExceeded(request));
        request.setRetryCount(3);
        // A count equal to maxRetries counts as exceeded, so 3 retries of 3 allowed stops further
        // sends.
        assertTrue(strategy.maxRetryCountExceeded(request));
    }

    @Test
    public void storageLimitDropsOldestItemsFirstThenOldestRequests() throws Exception {
        final ItemQueue queue = queue("purged", 3);
        final SQLiteItemStore store = (SQLiteItemStore) queue.getItemStore();
        final DefaultPurgeStrategy purge = new DefaultPurgeStrategy(new RTConfiguration());
        List<Item> left = Waits.off(() -> {
            for (int i = 0; i < 3; i++) {
                Item item = new Item("item-" + i);
                // Distinct timestamps give the three items a defined order from oldest to newest.
                item.setTimestamp(1000 + i);
                store.insert(item);
            }
            // The limit is one third of the three items' total size plus one byte, and only
            // item-2, the newest, is expected to remain.
            purge.setMaxStorageInBytes(store.getCurrentItemStoreSize() / 3 + 1);
            purge.onStorageLimitExceeded(queue);
            return store.getAllItems();
        });
        assertEquals(1, left.size());
        assertEquals("item-2", left.get(0).getObject());

        int total = Waits.off(() -> {
            NetworkRequest request = new NetworkRequest();
            request.setObjectSize(100);
            store.insertNetworkRequest(request);
            // A one-byte limit with a 100-byte request stored leaves room for nothing.
            purge.setMaxStorageInBytes(1);
            purge.onStorageLimitExceeded(queue);
            return queue.getTotalStoreSize();
        });
        // Both the remaining item and the request must have been dropped for the total to reach
        // zero.
        assertEquals(0, total);
    }
}
