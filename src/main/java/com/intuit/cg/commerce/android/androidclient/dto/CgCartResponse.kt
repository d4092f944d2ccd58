package com.intuit.cg.commerce.android.androidclient.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * This class has the definition of CgCartResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CgCartResponse(
    var cartId: String,
    var total: Double = 0.0,
    var totalFormatted: String = "",
    var currency: String = "",
    var items: List<CgCartItem> = listOf(),
    var gdsSku: String = ""
)
