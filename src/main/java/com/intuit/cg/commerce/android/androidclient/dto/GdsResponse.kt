/*
 * Reads a JSON response's dynamic_price_token into dynamicPriceToken.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GdsResponse(
    @JsonProperty(required = true, value = "dynamic_price_token")
    val dynamicPriceToken: String,
)
