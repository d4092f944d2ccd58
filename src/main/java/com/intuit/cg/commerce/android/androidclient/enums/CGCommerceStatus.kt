package com.intuit.cg.commerce.android.androidclient.enums

/**
 * Reported to callers to describe the state of the billing setup.
 */
enum class CGCommerceStatus {
    READY, // Billing Client is setup and ready to fetch available purchases
    BEARER_TOKEN_INVALID, // Setting bearer token failed, an invalid token was provided.
}
