package com.dorrotro.android.client.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class IntentQueue
{
    public static final String TAG = IntentQueue.class.getSimpleName();
    /**
     * Single worker at start; startRequest resizes the pool to the number of active requests.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Not synchronized; start and finish must be called from one thread.
     */
    public static int activeRequests = 0;

    public static void finishRequest()
    {
        activeRequests--;
    }

    public static ThreadPoolExecutor getExecutor()
    {
        return executor;
    }

    /**
     * Each call must be matched by finishRequest; the pool is only resized here, so it shrinks at
     * the next start.
     */
    public static void startRequest()
    {
        if (++activeRequests > 1) Logger.w(TAG, activeRequests + " concurrently active requests");
        int corePoolSize = executor.getCorePoolSize();
        if (corePoolSize != activeRequests)
        {
            Logger.w(TAG, "Setting Pool Size to " + activeRequests);
            // When growing, the maximum is raised before the core size; runtimes reject a maximum
            // below the core size and a core size above the maximum.
            if (activeRequests > corePoolSize) executor.setMaximumPoolSize(activeRequests);
            executor.setCorePoolSize(activeRequests);
            executor.setMaximumPoolSize(activeRequests);
        }
    }
}
