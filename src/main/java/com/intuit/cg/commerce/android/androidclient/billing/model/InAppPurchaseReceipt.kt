package com.intuit.cg.commerce.android.androidclient.billing.model

/**
 * Ids of the store receipt of a purchase: order, app package and product (SKU).
 */
class InAppPurchaseReceipt {
    /**
     * All three stay null until set; none is checked here.
     */
    var orderId: String? = null
    var packageName: String? = null
    var productId: String? = null
}
