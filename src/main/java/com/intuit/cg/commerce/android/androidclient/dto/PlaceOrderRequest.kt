/*
 * Mutable, non-null bundle of session id, tax context and payment details.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class PlaceOrderRequest(var sessionId: String,
                             var taxContext: TaxContext,
                             var paymentDetails: PaymentDetails)
