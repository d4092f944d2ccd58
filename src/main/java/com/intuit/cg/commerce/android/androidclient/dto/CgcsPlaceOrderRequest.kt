/*
 * Holds the data for placing an order; shippingAddress and phone default to null, and only
 * sessionId and taxContext can be reassigned.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class CgcsPlaceOrderRequest(
    val billingAddress: PaymentAddress,
    val email: String,
    val shippingAddress: PaymentAddress? = null,
    var sessionId: String,
    var taxContext: TaxContext,
    val paymentSource: String,
    val phone: String? = null,
)
