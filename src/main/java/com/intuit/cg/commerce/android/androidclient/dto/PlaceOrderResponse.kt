/*
 * Immutable order-placement result, except lineItems, a mutable list of OrderItem entries that
 * callers can change.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Jackson skips JSON fields not declared here instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PlaceOrderResponse(
    val orderNumber: String,
    val orderDate: String,
    val orderQuoteId: String,
    val orderStatus: String,
    val total: Double,
    val paymentType: String,
    val creditForSalePriorityCode: String,
    val priorityCodes: List<String>,
    val segments: List<String>,
    val hasVoucher: Boolean,
    val lineItems: MutableList<OrderItem>
)
