package com.intuit.utilities.components.reliabletransmission;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * Default strategy to handle behaviors of library in case of failures or max retry count reached.
 */
public class DefaultRetryStrategy implements RetryStrategy {

    /**
     * maxRetryCount is a count of attempts; retryMaxTimeout is in seconds.
     */
    private int maxRetryCount, retryMaxTimeout;

    public DefaultRetryStrategy(){
        maxRetryCount= Constants.DEFAULT_RETRY_COUNT;
        retryMaxTimeout = Constants.DEFAULT_TIMEOUT;
    }

    /**
     * A null configuration leaves both fields at 0, so maxRetryCountExceeded returns true for any
     * retry count of 0 or more.
     */
    public DefaultRetryStrategy(RTConfiguration configuration){

        if (configuration == null) {
            Log.d(Constants.TAG, "Configuration cannot be null");
            return;
        }

        this.maxRetryCount = configuration.getMaxRetries();
        this.retryMaxTimeout = configuration.getRequestTimeoutSeconds();
    }


    @Override
    public void onSendFailed(ItemQueue itemQueue, NetworkRequest networkRequest,  VolleyError error) {

        if(networkRequest == null) {
            Log.d(Constants.TAG, "Input cannot be null");
            return;
        }

        Log.d(Constants.TAG, "Failed to Send, will retry");

        // The cleared in-progress flag is written back to the store, so the stored request is no
        // longer marked as being dispatched.
        networkRequest.setDispatchInProgress(false);
        itemQueue.getItemStore().updateNetworkRequest(networkRequest);
    }

    /*

    These returned values get honored only if used along Volley RetryPolicy. When used independently, Dispatcher is responsible to call these methods.
     */

    @Override
    public int getCurrentRetryCount() {
        //zero here denotes the first try of the request
        return 0;
    }

    @Override
    public int getCurrentTimeout() {
        return retryMaxTimeout * 1000;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Rethrowing tells Volley to stop, so when this is the retry policy every request gets a
        // single attempt.
        throw error;
    }

    /**
     * Check if max retry count has reached.
     */
    @Override
    public boolean maxRetryCountExceeded(NetworkRequest networkRequest) {

        if(networkRequest == null) {
            Log.d(Constants.TAG, "Input cannot be null");
            return false;
        }
        // With a limit of 3, a request whose retry count is 3 has exceeded it, while one at 2 has
        // not.
        return (networkRequest.getRetryCount() >= maxRetryCount);
    }
}
