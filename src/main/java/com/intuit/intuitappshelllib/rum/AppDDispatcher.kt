/*
 * Sends one queued reliable-transmission request over Volley using the events content type. The
 * base DefaultDispatcher supplies the network check, listeners, URL building and the request
 * queue. This class only picks the request type and the retry policy.
 */
package com.intuit.intuitappshelllib.rum

import android.app.Application
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.intuit.utilities.components.reliabletransmission.DefaultDispatcher
import com.intuit.utilities.components.reliabletransmission.Dispatcher
import com.intuit.utilities.components.reliabletransmission.NetworkRequest
import com.intuit.utilities.components.reliabletransmission.NetworkSender
import com.intuit.utilities.components.reliabletransmission.RTConfiguration
import com.intuit.utilities.components.reliabletransmission.RetryStrategy
import timber.log.Timber

class AppDDispatcher (
    application: Application?, private val configuration: RTConfiguration, retryStrategy: RetryStrategy?
) : DefaultDispatcher(application, configuration, retryStrategy), Dispatcher, NetworkSender {

    /**
     * Nullable. When it is null, the dispatcher falls back to a Volley policy built from the
     * configured timeout.
     */
    private val retryStrategy: RetryStrategy? = retryStrategy

    override fun transmitNetworkRequest(request: NetworkRequest) {
        try {
            // With no network, the method returns without queuing anything.
            if (!isNetworkAvailable) {
                Timber.tag("ReliableTransmission").d("No network connection available.")
                return
            }
            val volleyResponseListener = getVolleyResponseListener(request)
            val volleyErrorListener = getVolleyErrorListener(request)
            // The URL is rewritten before the request object is built, so the Volley request is
            // created with the query parameters already applied.
            request.url = appendQueryParamsToUrl(request)
            val volleyRequest: StringRequest = AppDVolleyStringRequest(request, volleyResponseListener, volleyErrorListener)
            // Converts seconds to milliseconds, e.g. 60 becomes 60000. Only the fallback policy
            // uses it, and that policy has zero retries and no backoff.
            val timeout = configuration.requestTimeoutSeconds * 1000
            volleyRequest.setRetryPolicy(
                (retryStrategy ?: DefaultRetryPolicy(timeout, 0, 0.0f)) as RetryPolicy?
            )
            addToVolleyRequestQueue(volleyRequest, request.id)
        } catch (e: Exception) {
            Timber.tag("ReliableTransmission").d(Log.getStackTraceString(e))
        }
    }

}
