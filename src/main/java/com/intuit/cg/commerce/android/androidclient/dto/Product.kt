/*
 * Packs a product's alias, optional mct and locale into one JSONObject, filled once at
 * construction.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import org.json.JSONException
import org.json.JSONObject

class Product @Throws(JSONException::class) constructor(
    productAlias: String,
    mct: String?,
    locale: String
) {
    val productInfo: JSONObject = JSONObject()

    init {
        productInfo.put("productAlias", productAlias)
        // With a null mct the key is left out rather than stored.
        if (mct != null) {
            productInfo.put("mct", mct)
        }
        productInfo.put("locale", locale)
    }
}
