/*
 * Picks the cart and sku service base URLs for the chosen environment, then lets the
 * cgcommerce.baseUrl system property override both. Both properties stay mutable after
 * construction.
 */
package com.intuit.cg.commerce.android.androidclient.config

import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEnvironment

class Environment(environment: CGCommerceEnvironment) {

    var cgcsBaseUrl: String
    var gdsBaseUrl: String

    init {
        // The when lists every enum value, so each branch assigns both URLs before the property
        // check.
        when(environment) {
            CGCommerceEnvironment.PREPROD -> {
                cgcsBaseUrl = "https://cart-preprod.service.example"
                gdsBaseUrl = "https://sku-preprod.service.example"
            }
            CGCommerceEnvironment.PROD -> {
                cgcsBaseUrl = "https://cart.service.example"
                gdsBaseUrl = "https://sku.service.example"
            }
            CGCommerceEnvironment.LOCAL -> {
                cgcsBaseUrl = "http://localhost"
                gdsBaseUrl = "http://localhost"
            }
        }
        // Setting "cgcommerce.baseUrl" points both services at one server, e.g. a local stand-in.
        System.getProperty("cgcommerce.baseUrl")?.let { cgcsBaseUrl = it; gdsBaseUrl = it }
    }
}
