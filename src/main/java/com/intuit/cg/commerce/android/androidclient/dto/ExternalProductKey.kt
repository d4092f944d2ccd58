/*
 * Identifies a product by catalog, alias, family and locale.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExternalProductKey(
    var catalog: String,
    var productAlias: String,
    var productFamily: String,
    var locale: String,
)
