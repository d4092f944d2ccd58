/*
 * Turns an in-app billing response code into a short readable label for logs and error details,
 * such as the moreData text that PurchaseError.BadBillingResponse builds.
 */
package com.intuit.cg.commerce.android.androidclient.billing.model

import com.android.billingclient.api.BillingClient

// Translates billingResponse into text
fun getBillingResponseName(billingResponse: Int): String {
    // Each branch matches one BillingClient.BillingResponse constant, and any other code falls
    // through to "unknown", so the function never throws.
    val response = when (billingResponse) {
        BillingClient.BillingResponse.OK -> "OK"
        BillingClient.BillingResponse.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingClient.BillingResponse.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingClient.BillingResponse.ERROR -> "ERROR"
        BillingClient.BillingResponse.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingClient.BillingResponse.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingClient.BillingResponse.USER_CANCELED -> "USER_CANCELED"
        BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingClient.BillingResponse.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingClient.BillingResponse.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        else -> "unknown"
    }
    // For example, USER_CANCELED yields "billingResponse=USER_CANCELED".
    return "billingResponse=$response"
}
