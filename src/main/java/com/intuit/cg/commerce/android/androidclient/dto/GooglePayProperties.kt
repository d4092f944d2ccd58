/*
 * Groups package name, purchase title, country, currency and a GDS time-to-live in seconds.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class GooglePayProperties(
    val packageName: String,
    val purchaseTitle: String,
    val country: String,
    val currency: String,
    val gdsTtlSeconds: Int,
)
