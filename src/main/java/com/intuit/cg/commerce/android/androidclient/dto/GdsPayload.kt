/*
 * Builds a nested JSON body once, at construction, from country, currency, price and ttlSeconds.
 * The same price and currency are written twice: as the default price and as the price for the
 * given country.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import org.json.JSONObject

data class GdsPayload(
    val country: String,
    val currency: String,
    val price: Int,
    val ttlSeconds: Int,
) {
    /**
     * The value is built only during construction, so a copy with new values builds a fresh one.
     */
    var payload: JSONObject = JSONObject().apply {
        put("ttlSeconds", ttlSeconds)
        put(
            "dynamicPriceDetails",
            JSONObject().apply {
                put(
                    "inAppPriceDetails",
                    JSONObject().apply {
                        put("defaultPrice", JSONObject().apply {
                            // The price is stored as given, so callers pass micros.
                            put("priceMicros", price)
                            put("currency", currency)
                        })
                        put(
                            "prices",
                            JSONObject().apply {
                                // The country string itself becomes the key, so country "US" gives
                                // prices.US.
                                put(country, JSONObject().apply {
                                    put("priceMicros", price)
                                    put("currency", currency)
                                })
                            })
                    }
                )
            })
    }
}
