package com.intuit.cg.commerce.android.androidclient.billing.model

/**
 * Each case builds a new IABStatus per instance, so callers can set orderInfo or unknownItems
 * without affecting other errors.
 */
sealed class PurchaseError {
    // We give some specific detail so we can quickly find where the bug is
    abstract val iabStatus: IABStatus
    // Optional info that is not visible but available in log for debugging
    abstract val moreData: String

    /**
     * The free item is being sent
     */
    class ErrorPurchaseFreeItems(sku: String) : PurchaseError() {
        /**
         * Only this case fills ErrorDetails, with the code "freeItem"; the other cases leave
         * errorDetails null.
         */
        override val iabStatus = IABStatus(IABStatus.Status.ERROR, ErrorDetails("freeItem"))
        override val moreData = "sku=$sku"
    }

    /**
     * Bad billingResponse coming from Android IAP
     */
    class BadBillingResponse(billingResponse: Int, location: String, moreInfo: String = "") : PurchaseError() {
        override val iabStatus = IABStatus(IABStatus.Status.ERROR)
        /**
         * Example: ERROR at location "query" with no moreInfo gives "billingResponse=ERROR
         * location=query " with a trailing space.
         */
        override val moreData = getBillingResponseName(billingResponse) +  " location=$location $moreInfo"
    }

    /**
     * Generic server error where we need to buy an item
     */
    class ErrorConnection : PurchaseError() {
        override val iabStatus = IABStatus(IABStatus.Status.ERROR)
        /**
         * Empty because nothing extra is logged for this case.
         */
        override val moreData = ""
    }

    /**
     * When a cart of an order has no items
     */
    class ErrorNoItems : PurchaseError() {
        override val iabStatus = IABStatus(IABStatus.Status.ERROR)
        override val moreData = ""
    }

    /**
     * Used when we could not get a token
     */
    class ErrorTokenNotCreated(price: Int, sku: String) : PurchaseError() {
        override val iabStatus = IABStatus(IABStatus.Status.ERROR)
        override val moreData = "price=$price sku=$sku"
    }
}
