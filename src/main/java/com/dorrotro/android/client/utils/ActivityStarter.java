package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Synchronous activity round-trip for worker threads: startActivityForResult starts the activity
 * and blocks until the activity calls setResult (or the timeout runs out). The request is found
 * again from the activity's intent through an id extra, so a recreated activity joins the same
 * request. Only the first result of a request counts.
 */
public class ActivityStarter {
    public static final String TAG = ActivityStarter.class.getSimpleName();
    public static final String EXTRA_REQUEST_ID = "com.dorrotro.android.client.utils.ActivityStarter.ID";

    public enum State {
        New,
        Started,
        Completed
    }

    public static class Request {
        /**
         * The activity writes these fields on the main thread while the worker reads them while
         * waiting, hence volatile.
         */
        public volatile State state = State.New;
        public final Object incomingData;
        public volatile Object result;
        public volatile Activity activity;
        public final int timeoutMs;
        /**
         * Moved forward by resetTimeout, so an activity that is still in use can keep its request
         * alive.
         */
        public volatile long deadline;
        public final CountDownLatch done = new CountDownLatch(1);

        public Request(Object incomingData, int timeoutMs) {
            this.incomingData = incomingData;
            this.timeoutMs = timeoutMs;
            this.deadline = SystemClock.uptimeMillis() + timeoutMs;
        }
    }

    /**
     * Static so that an activity recreated in the same process still finds its request through the
     * id extra. Entries live only while startActivityForResult waits.
     */
    public static final Map<Long, Request> requests = new ConcurrentHashMap<>();
    public static final AtomicLong nextId = new AtomicLong(1);

    public static Request request(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_REQUEST_ID)) {
            return null;
        }
        // An id with no entry, because the request finished or timed out, yields null.
        return requests.get(intent.getLongExtra(EXTRA_REQUEST_ID, 0));
    }

    /**
     * New for an intent that was not started here or whose activity has not attached yet;
     * Completed once a result was set (or the request is gone).
     */
    public static State getState(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_REQUEST_ID)) {
            return State.New;
        }
        Request r = request(intent);
        return r == null ? State.Completed : r.state;
    }

    public static void setActivity(Activity activity, Intent intent) {
        Request r = request(intent);
        // A completed request keeps its state, so an activity that attaches late cannot reopen it.
        if (r != null && r.state != State.Completed) {
            r.activity = activity;
            r.state = State.Started;
        }
    }

    public static void setResult(Intent intent, Object result) {
        Request r = request(intent);
        // Only the first result counts; calls after a result or after a timeout are dropped.
        if (r == null || r.state == State.Completed) {
            return;
        }
        r.result = result;
        r.state = State.Completed;
        r.done.countDown();
    }

    public static Object getIncomingData(Intent intent) {
        Request r = request(intent);
        return r == null ? null : r.incomingData;
    }

    public static void resetTimeout(Intent intent) {
        Request r = request(intent);
        if (r != null) {
            r.deadline = SystemClock.uptimeMillis() + r.timeoutMs;
        }
    }

    /**
     * Starts the activity and waits for its result; must not run on the main thread. A timeout of
     * 0 waits without limit; on timeout the activity is finished and null is returned.
     */
    public static Object startActivityForResult(Context context, Intent intent, Object incomingData, int timeoutMs) {
        long id = nextId.getAndIncrement();
        Request r = new Request(incomingData, timeoutMs);
        requests.put(id, r);
        intent.putExtra(EXTRA_REQUEST_ID, id);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            while (true) {
                // Waits in slices of at most one second so a deadline moved by resetTimeout is
                // picked up. With a 5000 ms timeout and 4300 ms gone, wait is 700 and the slice is
                // 700. A timeout of 0 never checks the deadline.
                long wait = timeoutMs == 0 ? 1000 : r.deadline - SystemClock.uptimeMillis();
                if (wait <= 0) {
                    Logger.w(TAG, "Activity result timed out");
                    // Marked Completed before the activity is finished, so a setResult coming from
                    // it is dropped.
                    r.state = State.Completed;
                    Activity activity = r.activity;
                    if (activity != null) {
                        activity.finish();
                    }
                    return null;
                }
                if (r.done.await(Math.min(wait, 1000), TimeUnit.MILLISECONDS)) {
                    return r.result;
                }
            }
        } catch (InterruptedException e) {
            Logger.w(TAG, "Waiting for the activity result was interrupted", e);
            r.state = State.Completed;
            return null;
        } finally {
            // Always removed, so later lookups by this id return null and getState reports
            // Completed.
            requests.remove(id);
        }
    }
}
