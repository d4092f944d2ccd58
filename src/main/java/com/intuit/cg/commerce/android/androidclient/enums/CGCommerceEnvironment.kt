package com.intuit.cg.commerce.android.androidclient.enums

/**
 * The enum to be used for specifying the environment for this SDK
 */
enum class CGCommerceEnvironment {
    /**
     * Chooses which environment the SDK's endpoints point at.
     */
    PREPROD,
    PROD,
    LOCAL
}
