/*
 * Sends JSON HTTP GET, POST, DELETE and PUT requests through one Volley request queue and reports
 * each outcome to a caller-supplied callback as either (response, null) or (null, error). Each
 * method builds an anonymous JsonObjectRequest that supplies its headers, and its body where one
 * is sent. It then attaches a CustomRetryPolicy, enables retries on server errors and enqueues the
 * request. The queue is built on first use, and the request and listener fields are overwritten by
 * every call, so they refer only to the most recent request.
 */
package com.intuit.cg.commerce.android.androidclient.web

import android.content.Context
import android.util.Log

import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.cg.commerce.android.androidclient.service.DelegatedLogger

import kotlin.text.Charsets

import org.json.JSONObject

object HttpClient {
    private val httpStack = CustomHurlStack()
    private var requestQueue: RequestQueue? = null

    /**
     * Synchronized so that concurrent first calls cannot each build a queue; the queue keeps the
     * application context rather than the caller's context.
     */
    @Synchronized
    private fun queueFor(context: Context): RequestQueue =
        requestQueue ?: Volley.newRequestQueue(context.applicationContext, httpStack).also { requestQueue = it }
    /**
     * Hold the request and success listener of whichever call ran last; each method replaces both
     * before enqueuing.
     */
    lateinit var request: JsonObjectRequest
    lateinit var listener : Response.Listener<JSONObject>

    fun get(context: Context, url: String, headers: Map<String, String>, retryCount: Int,
                      completionHandler: (JSONObject?, CGCommerceError?) -> Unit) {
        // All calls share one request queue over the shared httpStack, created on first use.
        val queue = queueFor(context)
        listener = Response.Listener { response ->
            completionHandler(response, null)
        }
        // Failures are logged and turned into a CGCommerceError whose code is the HTTP status as
        // text, such as "404". When Volley got no response, for example on a timeout, the nullable
        // status renders as the string "null".
        val errorListener = Response.ErrorListener { error ->
            DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "could not complete GET request: ${error.localizedMessage}")
            val err = CGCommerceError(error.localizedMessage, error, error.networkResponse?.statusCode.toString())
            completionHandler(null, err) }

        // The body passed to the constructor is null, so a GET carries no body; the caller's
        // headers map is returned unchanged on every header lookup.
        request = object : JsonObjectRequest(Method.GET, url, null, listener, errorListener) {

            override fun getHeaders(): Map<String, String> {
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // GET passes 3000 and the caller's retryCount, and POST passes 8000. DELETE and PUT take
        // no retry count and always pass 2500 and 3.
        request.retryPolicy = CustomRetryPolicy(3000,retryCount, 1f)
        // Lets the retry policy also apply to 5xx server responses, not only to timeouts and
        // connection failures.
        request.setShouldRetryServerErrors(true)
        queue.add(request)
    }

    fun post(context: Context, url: String, headers: Map<String, String>, retryCount: Int,
                       requestBody : String, completionHandler: (JSONObject?, CGCommerceError?) -> Unit) {
        val queue = queueFor(context)
        listener = Response.Listener { response ->
            completionHandler(response, null)
        }
        val errorListener = Response.ErrorListener { error ->
            DelegatedLogger.logUpdate(CGCommerceEvent.PROXY, LogSeverity.ERROR, "could not complete POST request: ${error.localizedMessage}")
            val err = CGCommerceError(error.localizedMessage, error, error.networkResponse?.statusCode.toString())
            completionHandler(null, err) }

        request = object : JsonObjectRequest(Method.POST, url, null, listener, errorListener) {

            override fun getHeaders(): Map<String, String> {
                return headers
            }

            // Since the constructor got a null body, the raw requestBody string is supplied here
            // as UTF-8 bytes.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {

                //In case of empty response
                val data = response!!.data
                // An empty body, such as a 204 reply, is reported as success with a null
                // JSONObject, so the handler gets (null, null); the default parser would turn
                // empty data into a parse error instead. A null response throws at the !! above.
                if (data == null || data.isEmpty())
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response))

                return super.parseNetworkResponse(response)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        request.retryPolicy = CustomRetryPolicy(8000, retryCount,1f)
        request.setShouldRetryServerErrors(true)
        queue.add(request)
    }

    /**
     * Unlike get and post, the headers are built here from token and cartId, with the token placed
     * in Authorization exactly as given, and failures go to Log.d instead of DelegatedLogger.
     */
    fun deleteReq(requestBody: String,context: Context,token:String, cartId: String, url: String, complete: (JSONObject?, CGCommerceError?) -> Unit){
        val queue = queueFor(context)
        listener = Response.Listener {
            complete(it, null)
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("ERROR", "could not complete delete request: $error")
            val err = CGCommerceError(error.localizedMessage, error,error.networkResponse?.statusCode.toString())
            complete(null, err)
        }


        request = object : JsonObjectRequest(Method.DELETE, url, null, listener, errorListener) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = token
                headers["x-intuit-cgcommerce-cart-id"] = cartId
                headers["Content-Type"] = "application/json"
                return headers
            }
            // Sends requestBody with the DELETE in place of the null body given to the
            // constructor.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json;charset=UTF-8"
            }
        }
        request.retryPolicy = CustomRetryPolicy(2500, 3, 1f)
        request.setShouldRetryServerErrors(true)
        queue.add(request)
    }

    fun putReq(context: Context,token:String, cartId: String,locale:String, url: String,complete: (JSONObject?, CGCommerceError?) -> Unit){
        val queue = queueFor(context)
        listener = Response.Listener {
            complete(it, null)
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("ERROR", "could not complete put request: $error")
            val err = CGCommerceError(error.localizedMessage, error,error.networkResponse?.statusCode.toString())
            complete(null, err)
        }


        // There is no getBody override, so the PUT goes out with no body; the locale travels only
        // in the intuit_locale header.
        request = object : JsonObjectRequest(Method.PUT, url, null, listener, errorListener) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = token
                headers["x-intuit-cgcommerce-cart-id"] = cartId
                headers["Content-Type"] = "application/json"
                headers["intuit_locale"] = locale
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/json;charset=UTF-8"
            }
        }
        request.retryPolicy = CustomRetryPolicy(2500, 3, 1f)
        request.setShouldRetryServerErrors(true)
        queue.add(request)
    }

}
