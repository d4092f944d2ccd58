/*
 * Builds a form-style query string from name/value pairs, with each name and value percent-encoded
 * as UTF-8.
 */
package com.intuit.spc.authorization.handshake.internal

import java.net.URLEncoder

object URLEncodedUtils {
    fun format(parameters: List<BasicNameValuePair>): String {
        // A null value is encoded as empty, so pairs a=1 and b=null give "a=1&b=".
        return parameters.joinToString("&") { p ->
            "${encode(p.name)}=${encode(p.value ?: "")}"
        }
    }

    fun encode(parameter: String?): String {
        return URLEncoder.encode(parameter, "UTF-8")
    }
}
