package com.intuit.cg.commerce.android.androidclient.billing

/**
 * This interface used to return the Android IAP (In-app purchase) API querySkuDetails() call back to
 * the caller from BillingManager.
 */
interface QuerySkuDetailsListener {
    /**
     * Called when Google IAP query flow is done querying for sku details
     * @param skuPricingMap, prices of the queried skus
     */
    fun onQueryFinished(responseCode: Int, skuPricingMap: Map<String, String>)
}
