package com.intuit.spc.authorization.handshake.internal.transactions;

import android.os.AsyncTask;

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/*
    The AuthorizationTask class helps run only one authorization operation at a time. If multiple
    authorizations get started, then they will be queued and executed one at a time instead of
    concurrently. Each time a task finishes, the next task will start.
 */
public abstract class AuthorizationTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Every task goes through the shared serial executor, so authorization tasks run one after
     * another rather than in parallel.
     */
    public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        log(params);

        return super.executeOnExecutor(getExecutor(), params);
    }

    /**
     * Method for obtaining an appropriate object to synchronize on in subclasses.
     *
     * @return A synchronization object to lock on while performing the task.
     */
    protected Object getSynchronization() {
        return AuthorizationClientInternal.getSynchronization();
    }

    private void log(Params[] params){
        try {
            // Only the first parameter is logged; calling with no parameters throws inside this
            // try, is caught and logged, and the task still runs.
            Logger.getInstance().logInfo(
                    "AuthorizationTask (" + getClass() + ") executing with params: " + params[0]);
        }
        catch(Exception ex) {
            Logger.getInstance().log(ex);
        }
    }

    /**
     * Returns the serial executor that this class uses by default.
     */
    public static synchronized Executor getExecutor() {
        // Created lazily; the static synchronized method guarantees a single shared instance,
        // which the one-at-a-time ordering depends on.
        if (sExecutor == null) {
            sExecutor = new SerialExecutor();
        }

        return sExecutor;
    }

    /* Serially runs submitted tasks on separate threads. It takes every task and just
     * runs it after the previous has finished. */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        public synchronized void execute(final Runnable task) {
            // The wrapper calls scheduleNext in finally, so a task that throws still lets the
            // queue move on.
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });

            // Starts the queue only when idle; while a task is active the new one waits until that
            // task's finally schedules it.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // mActive becomes null once the queue is empty, which lets the next execute call
            // restart the chain.
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    private static Executor sExecutor;
}
