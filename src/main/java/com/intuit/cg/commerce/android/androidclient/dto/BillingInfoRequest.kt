/*
 * Holds billing request data; the shipping address and phone are optional and default to null.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class BillingInfoRequest(val billingAddress: PaymentAddress, val shippingAddress: PaymentAddress? = null, var paymentMethod: PaymentMethod, var email: String, var phone: String? = null)
