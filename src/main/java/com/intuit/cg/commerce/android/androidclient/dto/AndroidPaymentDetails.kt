/*
 * Holds a purchase receipt, its signature and the product keys it covers.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class AndroidPaymentDetails(val receiptData: String, val receiptSignature: String,
                                         val purchasedProducts: List<ExternalProductKey>)
