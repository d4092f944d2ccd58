package com.intuit.identity.exptplatform.android.client;

/**
 * Lifecycle of the experiment cache: first load and later refreshes.
 */
public interface CacheStateChangeListener {

    void onCacheInitialize();

    /**
     * A failed first load comes here; failed later refreshes go to onCacheRefreshFailure.
     */
    void onCacheInitializationFailure(Exception exception);

    void onCacheRefresh();

    void onCacheRefreshFailure(Exception exception);
}
