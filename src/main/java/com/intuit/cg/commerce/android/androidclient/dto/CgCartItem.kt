package com.intuit.cg.commerce.android.androidclient.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * This class has the definition of CgCartItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CgCartItem(
    var product: ExternalProductKey,
    var displayName: String,
    var showDiscountedMsg: Boolean,
    var removable: Boolean,
    var remainingBalance: Double,
    var remainingBalanceFormatted: String,
    var strikeThroughPrice: Double,
    var strikeThroughPriceFormatted: String
)
