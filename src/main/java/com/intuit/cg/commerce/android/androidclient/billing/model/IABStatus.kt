package com.intuit.cg.commerce.android.androidclient.billing.model

import com.intuit.cg.commerce.android.androidclient.dto.CgCartItem

/**
 * Class used to provide purchase result status to the callers; this is fired at the end of the in-app
 * voucher buy flow
 */
class IABStatus(var status: Status? = null,
                var errorDetails: ErrorDetails? = null,
                var orderInfo: PurchasedItemInfo? = null,
                var unknownItems: ArrayList<CgCartItem>? = null) {

    /**
     * This enum represents the possible status codes that this object can have following the IAB in-app
     * voucher purchase flow
     * Description:
     * SUCCESS:       This voucher purchase was successful
     * FAIL:          This voucher purchase failed due to an error from the Play store
     * ERROR:         This voucher purchase encountered an unexpected error
     * CANCEL_ORDER: This will happen if the app is offline or a NOT_LOGGED_IN error happens.
     *               In that case, the caller should still look at the opaque json and retry to process this order
     */
    enum class Status { SUCCESS, FAIL, ERROR, CANCEL_ORDER }
}
