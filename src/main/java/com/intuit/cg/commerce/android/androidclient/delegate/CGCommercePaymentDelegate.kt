package com.intuit.cg.commerce.android.androidclient.delegate

import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceStatus
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity

/**
 * Provides communication between SDK <--> Client
 * bearerToken() will return auth bearer token, e.g. "Bearer 123456789"
 * isInitialized() will provide insight into the status of the cgcommerce SDK
 * logUpdate() will receive event name, severity and message from the SDK
 */
interface CGCommercePaymentDelegate {
    /**
     * The SDK calls this for the full header value, including its "Bearer " prefix.
     */
    fun bearerToken(): String
    fun isInitialized(result: CGCommerceStatus)
    /**
     * The default body does nothing, so implementers only override it when they want SDK log
     * events.
     */
    fun logUpdate(eventName: CGCommerceEvent, eventSeverity: LogSeverity, message: String) {}
}
