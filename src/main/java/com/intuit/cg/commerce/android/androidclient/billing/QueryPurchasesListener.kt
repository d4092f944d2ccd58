package com.intuit.cg.commerce.android.androidclient.billing

import com.android.billingclient.api.Purchase

/**
 * This interface used to return the Android IAP (In-app purchase) API queryPurchase() call back to
 * the caller from BillingManager.
 */
interface QueryPurchasesListener {
    /**
     * Called when Google IAP query flow is done querying for purchases
     * @param purchases, list of purchases
     */
    fun onQueryFinished(responseCode: Int, purchases: Purchase.PurchasesResult?)
}
