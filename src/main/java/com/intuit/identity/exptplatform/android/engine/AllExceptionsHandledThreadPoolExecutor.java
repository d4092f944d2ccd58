/*
 * A scheduled thread pool whose threads are named from a prefix and a running counter, can be
 * daemons, and logs under the IXP tag the failure of any finished task. Tasks passed to submit or
 * schedule are wrapped in a Future, so their exceptions never reach afterExecute as the throwable
 * argument. afterExecute therefore pulls the cause out of the completed Future instead.
 */
package com.intuit.identity.exptplatform.android.engine;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduler with named (optionally daemon) threads that logs the exception of any task that
 * fails, instead of losing it silently in the task's Future.
 */
class AllExceptionsHandledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private static final String TAG = "IXP";

    AllExceptionsHandledThreadPoolExecutor(int threads, final String threadNamePrefix, final boolean daemon) {
        super(threads, new ThreadFactory() {
            // One counter is shared by every thread this factory makes, and the first thread gets
            // suffix 1, so prefix "ixp" yields "ixp-1", then "ixp-2".
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadNamePrefix + "-" + count.incrementAndGet());
                // With daemon set to true, the JVM can exit without waiting for these threads.
                thread.setDaemon(daemon);
                return thread;
            }
        });
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // A non-null throwable means the runnable itself threw; otherwise a done Future may hold a
        // wrapped failure. A periodic task is not done until it fails or is cancelled, and
        // checking isDone first keeps get from blocking on it.
        if (throwable == null && runnable instanceof Future<?> && ((Future<?>) runnable).isDone()) {
            try {
                ((Future<?>) runnable).get();
            } catch (CancellationException e) {
                // cancelled tasks are not failures
            } catch (ExecutionException e) {
                throwable = e.getCause();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get cleared, so the pool thread still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
        if (throwable != null) {
            Log.e(TAG, "event=TASK_FAILED thread=" + Thread.currentThread().getName(), throwable);
        }
    }
}
