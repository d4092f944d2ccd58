/*
 * Groups return and primary ids; secondaryId may be null.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class TaxContext(
    val returnId: String,
    val primaryId: String,
    val secondaryId: String?
)
