/*
 * Builds a cart item request, with tax year and catalog taken by default from CGCommercePayment.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.intuit.cg.commerce.android.androidclient.CGCommercePayment

import org.json.JSONArray

class CGCSCartItemRequest(val cartId: String, val taxYear: String = CGCommercePayment.taxYear, val catalog: String = CGCommercePayment.catalog, var products: ArrayList<Product>) {

    var items: JSONArray

    init {
        items = JSONArray()

        // Each product's productInfo is added in list order, once, at construction, so later
        // changes to products leave items unchanged.
        products.forEach { product ->
            items.put(product.productInfo)
        }

    }
}
