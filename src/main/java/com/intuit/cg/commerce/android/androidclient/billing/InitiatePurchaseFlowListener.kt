package com.intuit.cg.commerce.android.androidclient.billing

import com.intuit.cg.commerce.android.androidclient.billing.model.IABStatus
import com.intuit.cg.commerce.android.androidclient.billing.model.InAppBillingPurchaseResult
import com.intuit.cg.commerce.android.androidclient.billing.model.PurchasedItemInfo

// Required to make calls in BillingManager establishing connection back to client.
interface InitiatePurchaseFlowListener {

    /**
     * @param purchaseInfo is purchaseItemInfo of the purchase rendered. It is null in case of any errors
     * @param iabStatus status of the IAB purchase flow.
     * @param inAppBillingPurchaseResult has response code and purchase receipt if the purchase was successful, else null
     */
    fun onPurchaseFlowFinished(purchaseInfo: PurchasedItemInfo? = null, iabStatus: IABStatus, inAppBillingPurchaseResult: InAppBillingPurchaseResult? = null)
}
