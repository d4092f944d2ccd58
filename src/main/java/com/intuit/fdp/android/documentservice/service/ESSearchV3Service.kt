/*
 * Runs a document search by posting the JSON text of an ESSearchRequestBuilder to the v3 search
 * endpoint on the IO dispatcher, and hands each outcome to an ISearchResponseCallback as an
 * ESResponse. A parsed success, an HTTP error and any other exception each produce one callback.
 * On HTTP 501 the error path reports retrying and schedules another search through mHandler with a
 * larger counter until that counter reaches MAX_RETRY_WAIT_MS. One initial call can therefore fire
 * the callback several times.
 */
package com.intuit.fdp.android.documentservice.service

import android.os.Handler

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.intuit.fdp.android.documentservice.model.essearchresponse.ESResponse
import com.intuit.fdp.android.documentservice.model.essearchresponse.ErrorResponse
import com.intuit.fdp.android.documentservice.utils.DocSvcHttpRequestBroker
import com.intuit.fdp.android.documentservice.utils.ESSearchRequestBuilder
import com.intuit.fdp.android.documentservice.utils.HttpErrorResponse
import com.intuit.fdp.android.documentservice.utils.ISearchResponseCallback
import com.intuit.fdp.android.documentservice.utils.getBaseUrl
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.widgets.DocumentListWidget

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

open class ESSearchV3Service(val isPci: Boolean = false) {

    /**
     * Serialized with toString() each time search runs, so changes made to it affect later calls
     * and retries.
     */
    var searchRequestBuilder: ESSearchRequestBuilder = ESSearchRequestBuilder(isPci)
    open val FIRST_RETRY_MS: Long = 0
    /**
     * Added to the retry counter on each retry, and also used as the fixed delay before each one.
     */
    open val CONSECUTIVE_RETRY_INCREMENT_MS: Long = 2000
    /**
     * Retries continue while the counter is below this value. Counting from 0 in steps of 2000
     * gives seven retries, and the call that carries 14000 reports retrying false.
     */
    open val MAX_RETRY_WAIT_MS: Long = 14000
    /**
     * A no-argument Handler posts to the Looper of the thread that constructs the service, so
     * retries are started from that thread.
     */
    open val mHandler = Handler()

    /**
     * retryAfterSecs holds milliseconds that are compared against MAX_RETRY_WAIT_MS; outside
     * callers normally leave the default.
     */
    fun search(iSearchResponseCallback: ISearchResponseCallback, retryAfterSecs: Long = FIRST_RETRY_MS): Deferred<Unit> {
        // The request is built before the coroutine starts, so it captures the builder's state at
        // call time.
        var request = Request.Builder().url(url)
                .header("Content-Type", "application/json")
                .post(searchRequestBuilder.toString().toRequestBody(JSON))
                .build()

        return GlobalScope.async(Dispatchers.IO) { // Makes Non-Blocking Http Request
            try {
                var response = DocSvcHttpRequestBroker.submitRequest(request, null)

                // Stays an empty ESResponse when the body is not valid JSON, so the callback still
                // receives the response code.
                var searchResults = ESResponse()
                try {
                    searchResults = Gson().fromJson(
                            response.body, ESResponse::class.java
                    )
                } catch (e: JsonSyntaxException) {
                    LoggerHelper.logError("JsonSyntaxException occurred ${e.message}")
                }
                searchResults.responseCode = response.code

                iSearchResponseCallback.searchResponseReceived(searchResults)
            } catch (e: HttpErrorResponse) {

                handleErrorResponse(e, retryAfterSecs, iSearchResponseCallback)
            } catch (e: Exception) {
                handleException(e, iSearchResponseCallback)
            }
        }

    }

    private fun handleErrorResponse(e: HttpErrorResponse, retryAfterSecs: Long, iSearchResponseCallback: ISearchResponseCallback) {
        var docSvcErrorMsg: ErrorResponse
        var searchResults = ESResponse()

        docSvcErrorMsg = ErrorResponse()

        searchResults.responseCode = e.code
        // Only 501 is treated as retryable; every other status reports retrying false and goes no
        // further.
        if (e.code?.toInt() == 501) {
            docSvcErrorMsg.code = e.code
            searchResults.retrying = retryAfterSecs < MAX_RETRY_WAIT_MS
            try {
                // The parsed body replaces the object built above, including the code just set;
                // msg and responseData are then overwritten from the exception in every case.
                docSvcErrorMsg = Gson().fromJson(e.data, ErrorResponse::class.java)
            } catch (e: Exception) {
                LoggerHelper.logError("Indexing error 501 ${e.message}")
            }
        } else {
            searchResults.retrying = false
        }

        docSvcErrorMsg.msg = e.errMsg
        docSvcErrorMsg.responseData = e.data


        searchResults.error = docSvcErrorMsg
        // The callback fires before the retry is scheduled, so listeners see retrying true ahead
        // of the next result.
        iSearchResponseCallback.searchResponseReceived(searchResults)

        // Re-issue the search later with a growing wait value until the limit is reached
        if (searchResults.retrying) {
            mHandler.postDelayed({
                search(iSearchResponseCallback, retryAfterSecs + CONSECUTIVE_RETRY_INCREMENT_MS)
            },
                    CONSECUTIVE_RETRY_INCREMENT_MS)
        }

    }

    private fun handleException(e: Exception, iSearchResponseCallback: ISearchResponseCallback) {

        LoggerHelper.logError("Error in ES search HTTP request ${e.message}", otherInfo(DocumentListWidget::class.java.name))

        var searchResults = ESResponse()
        // Zero marks a failure with no HTTP status, since any exception other than
        // HttpErrorResponse ends up here.
        searchResults.responseCode = 0

        searchResults.error = ErrorResponse(msg = e.message)

        iSearchResponseCallback.searchResponseReceived(searchResults)
    }

    /**
     * Open so that subclasses can point the search at another endpoint.
     */
    open val url: String
        get() = "${getBaseUrl(isPci)}/v3/search"

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
