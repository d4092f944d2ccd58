/*
 * Holds shared constants for proxy requests: the JSON media type, header names, timeouts in
 * milliseconds and the retry count that GdsProxy passes to HttpClient.
 */
package com.intuit.cg.commerce.android.androidclient.proxy

class ProxyConstants {
    companion object {
        // Media Type values
        const val MEDIA_TYPE_VALUE = "application/json; charset=utf-8"

        // Request headers
        const val AUTHORIZATION_HEADER = "Authorization"
        const val INTUIT_TID_HEADER = "intuit_tid"
        const val CART_ID_HEADER = "x-intuit-cgcommerce-cart-id"

        // Request retry constants
        const val SHORT_TIMEOUT_MS = 3000
        const val LONG_TIMEOUT_MS = 8000
        const val RETRY_COUNT = 3
    }
}
