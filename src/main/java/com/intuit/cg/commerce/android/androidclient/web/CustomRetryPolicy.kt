package com.intuit.cg.commerce.android.androidclient.web

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

/**
 * A very basic retry policy for network requests.
 *
 * Uses the `DefaultRetryPolicy` provided by Volley with one caveat: if the error status code is 401 or 403
 * the original exception is rethrown, regardless of retryCount and backOffMultiplier.
 */
class CustomRetryPolicy(initialTimeoutMs: Int, maxNumRetries: Int, backOffMultiplier: Float): RetryPolicy {
    /**
     * All timeout and backoff bookkeeping is delegated; this class only changes which errors stop
     * retrying.
     */
    private var defaultRetryPolicy: DefaultRetryPolicy = DefaultRetryPolicy(
        initialTimeoutMs,
        maxNumRetries,
        backOffMultiplier
    )

    private val UNAUTHORIZED = 401
    private val FORBIDDEN = 403

    override fun getCurrentRetryCount(): Int {
        return defaultRetryPolicy.currentRetryCount
    }

    override fun getCurrentTimeout(): Int {
        return defaultRetryPolicy.currentTimeout
    }

    /**
     * Throwing ends retries at once, so 401 and 403 fail on the first attempt while other errors
     * follow the default backoff.
     */
    override fun retry(error: VolleyError?) {
        // Null when the error has no HTTP response, such as a timeout, which then falls through to
        // the default policy.
        val code = error?.networkResponse?.statusCode
        if (code == UNAUTHORIZED || code == FORBIDDEN) {
            throw error!!
        }
        return defaultRetryPolicy.retry(error!!)
    }

}
