/*
 * Request data naming a cart, the product family to move it to, and a locale.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class CGCSUpdateProductFamilyRequest(
        val cartId: String,
        val toProductFamily: String,
        val locale: String
)
