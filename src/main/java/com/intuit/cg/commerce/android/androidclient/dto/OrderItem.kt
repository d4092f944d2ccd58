/*
 * Immutable value for one ordered offer, holding list and purchase prices, quantity and a voucher
 * flag.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderItem(val offerId: String,
                     val backendProductAlias: String,
                     val listPrice: Double,
                     val purchasePrice: Double,
                     val description: String,
                     val quantity: Int,
                     val hasVoucher: Boolean)
