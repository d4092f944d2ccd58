/*
 * Pairs a cart id with a place-order request as one immutable value.
 */
package ca.selviza.turbotaxuniversal.appshell.model

import com.intuit.cg.commerce.android.androidclient.dto.CgcsPlaceOrderRequest

data class CgcsWidgetData(
    val cartId: String,
    val placeOrderRequest: CgcsPlaceOrderRequest
)
