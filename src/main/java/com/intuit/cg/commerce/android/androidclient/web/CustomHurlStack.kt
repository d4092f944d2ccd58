/*
 * Builds the DELETE connection by hand, writes the body, then turns the status, headers and stream
 * into a Volley HttpResponse.
 */
package com.intuit.cg.commerce.android.androidclient.web

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.HurlStack
import java.net.URL

/**
 * HurlStack that also sends the body of a DELETE request (the cart API reads the items to remove
 * from it); every other request goes through HurlStack unchanged.
 */
class CustomHurlStack : HurlStack() {

    override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
        val body = request.body
        // A DELETE whose body is null also goes to HurlStack.
        if (request.method != Request.Method.DELETE || body == null) {
            return super.executeRequest(request, additionalHeaders)
        }
        val connection = createConnection(URL(request.url))
        connection.connectTimeout = request.timeoutMs
        connection.readTimeout = request.timeoutMs
        connection.useCaches = false
        connection.doInput = true
        (request.headers + additionalHeaders).forEach { (name, value) -> connection.setRequestProperty(name, value) }
        connection.requestMethod = "DELETE"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", request.bodyContentType)
        // use closes the stream after writing, finishing the body before responseCode is read.
        connection.outputStream.use { it.write(body) }

        val statusCode = connection.responseCode
        // HttpURLConnection lists the status line under a null key, so it is dropped; a header
        // with several values becomes several Header objects.
        val headers = connection.headerFields.filterKeys { it != null }
            .flatMap { (name, values) -> values.map { Header(name, it) } }
        // From 400 up the body comes from errorStream, because inputStream throws on error
        // statuses.
        val content = if (statusCode >= 400) connection.errorStream else connection.inputStream
        return HttpResponse(statusCode, headers, connection.contentLength, content)
    }
}
