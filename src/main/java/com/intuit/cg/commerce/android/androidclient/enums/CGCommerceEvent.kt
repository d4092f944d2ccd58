/*
 * Event names that tag log messages; the logger uses each name as its log tag.
 */
package com.intuit.cg.commerce.android.androidclient.enums

enum class CGCommerceEvent {
    REGISTER,
    SETUP,
    PURCHASE,
    UNREGISTER,
    PURCHASE_FAILED,
    PROXY,
    RECEIPT_FETCH
}
