package com.intuit.cg.commerce.android.androidclient.billing.model

import com.android.billingclient.api.BillingClient

/**
 * Class to wrap responses returned from an inAppPayment
 */
class InAppBillingPurchaseResult {

    /**
     * Starts as OK, so a result whose response is never set reads as a successful purchase.
     */
    var response: Int = BillingClient.BillingResponse.OK
    var inAppPurchaseReceipt: InAppPurchaseReceipt? = null
    var message: String? = null
    var purchasePrice: String? = null
}
