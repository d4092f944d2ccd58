/*
 * Volley string request that keeps the base request building and only replaces the body content
 * type with the versioned events JSON media type.
 */
package com.intuit.intuitappshelllib.rum

import com.android.volley.Response
import com.intuit.utilities.components.reliabletransmission.NetworkRequest
import com.intuit.utilities.components.reliabletransmission.VolleyStringRequest

class AppDVolleyStringRequest(request: NetworkRequest, successListener: Response.Listener<String>?, errorListener: Response.ErrorListener?) :
    VolleyStringRequest(request, successListener, errorListener) {

    override fun getBodyContentType(): String {
        return "application/vnd.appd.events+json;v=2"
    }
}
