package com.intuit.cg.commerce.android.androidclient.billing.model

/**
 * Class used to wrap info for a purchased item to be processed by the orders service
 * in an orderItem buy flow and a membership buy flow
 */
data class PurchasedItemInfo(var receiptData: String, var receiptSignature: String, var productId: String)
