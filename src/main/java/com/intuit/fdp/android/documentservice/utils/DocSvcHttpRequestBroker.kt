/*
 * Sends document-service HTTP requests through OkHttp and turns the reply into an HTTPResponse or
 * an exception. submitRequest first gets a bearer token from getBearerToken. It then builds a
 * fresh client per call: CommonHeadersInterceptor stamps Accept, a random transaction id and
 * Authorization onto the request, and LoggingInterceptor, added after it, logs that stamped
 * request and its timing. Only 200 and 201 count as success; any other code becomes an
 * HttpErrorResponse, and any response obtained is closed on every path.
 */
package com.intuit.fdp.android.documentservice.utils

import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.widgets.DocumentListWidget
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class DocSvcHttpRequestBroker {

    /**
     * Uses header(), which replaces rather than appends, so any Accept, transaction id or
     * Authorization already set on the incoming request is overwritten.
     */
    class CommonHeadersInterceptor(val authToken: String ) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            request = request.newBuilder()
                    .header(REQUEST_HEADER_KEY_ACCEPT, REQUEST_HEADER_VALUE_ACCEPT_JSON)
                    .header(REQUEST_HEADER_KEY_INTUIT_TRANSACTION_ID, DocSvcHttpRequestBroker.buildTransactionId())
                    .header(REQUEST_HEADER_KEY_AUTHORIZATION, authToken)
                    .build()
            return chain.proceed(request)
        }

    }

    class LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {

            val request = chain.request()

            // The elapsed nanoTime difference is divided by 1e6, so the log shows milliseconds;
            // for example 250000000 ns prints as 250.0.
            val t1 = System.nanoTime()
            LoggerHelper.logInfo("Sending request ${request.url} on ${chain.connection()}",
                    otherInfo(DocumentListWidget::class.java.name))

            val response = chain.proceed(request)

            val t2 = System.nanoTime()
            LoggerHelper.logInfo("Received response for ${response.request.url} in ${(t2 - t1) / 1e6} with code ${response.code}",
                    otherInfo(DocumentListWidget::class.java.name))

            return response
        }
    }

    companion object {
        const val LOG_TAG = "DocumentServiceBroker"

        const val REQUEST_HEADER_KEY_ACCEPT = "Accept"
        const val REQUEST_HEADER_KEY_CONTENT_TYPE = "Content-Type"
        const val REQUEST_HEADER_KEY_CONTENT_TYPE_VALUE = "application/json"
        const val REQUEST_HEADER_KEY_INTUIT_TRANSACTION_ID = "intuit_tid"
        const val REQUEST_HEADER_KEY_AUTHORIZATION = "Authorization"
        const val REQUEST_HEADER_VALUE_ACCEPT_JSON = "application/json;version=2.0.0"

        const val UNMODIFIED_HEADER = "If-Unmodified-Since"
        const val DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'"

        /**
         * Formats the current moment in UTC with the US locale, so day and month names stay in
         * English whatever the device locale is.
         */
        fun getDateTimeFromTimeStamp(): String {
            val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return simpleDateFormat.format(Date())
        }

        private fun buildTransactionId(): String {
            return UUID.randomUUID().toString()
        }

        private fun okHttpClient(authToken: String): OkHttpClient {
            return OkHttpClient.Builder()
                    .addInterceptor(CommonHeadersInterceptor(authToken))
                    .addInterceptor(LoggingInterceptor())
                    .build()

        }

        /**
         * Blocks the calling thread twice, first while waiting for the token and then on the
         * synchronous execute(); passing cancel hands the Call to the caller so it can be
         * cancelled in flight.
         */
        @JvmStatic
        fun submitRequest(request: Request, cancel: ICancelCall? = null, getByte: Boolean = false): HTTPResponse {
            var response: okhttp3.Response? = null
            try {

                val authToken = getBearerToken()
                val okHttpClient = okHttpClient(authToken)

                val call = okHttpClient.newCall(request)
                cancel?.setCancelCall(call)

                response = call.execute()

                val responseCode = response!!.code

                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                    var responseString: String? = null
                    val responseBytes: ByteArray?

                    if (getByte) {
                        responseBytes = response.body?.bytes()
                    } else {
                        responseString = response.body?.string()
                        responseBytes = null
                    }

                    return HTTPResponse(responseString, responseCode, response.headers, responseBytes)

                } else {
                    // The error body is read here, before the finally block closes the response.
                    throw HttpErrorResponse(responseCode, response.body?.string(), response.toString())
                }

            } catch (e: HttpErrorResponse) {

                // Rethrown unchanged so the caller keeps the status code and body carried by the
                // HttpErrorResponse.
                LoggerHelper.logError("Error in HTTP request " + e.errMsg, otherInfo(DocumentListWidget::class.java.name))
                throw e

            } catch (e: Exception) {
                LoggerHelper.logError("Error in HTTP request ${e.message}", otherInfo(DocumentListWidget::class.java.name))
                // Any other failure, including a missing token, is logged and rethrown as a plain
                // Exception whose message is the original's toString(), so the original exception
                // type is not kept.
                throw Exception(e.toString())
            } finally {

                // Still null when the token lookup or execute() threw before a response existed.
                response?.close()
            }
        }

    }
}
