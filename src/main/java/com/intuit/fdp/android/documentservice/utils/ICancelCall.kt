package com.intuit.fdp.android.documentservice.utils

import okhttp3.Call

/**
 * Receives the HTTP call of a request before it runs, so the request can be cancelled.
 */
interface ICancelCall {
    /**
     * Called before the call runs, so the stored okhttp Call can be cancelled later.
     */
    fun setCancelCall(call: Call)
}
