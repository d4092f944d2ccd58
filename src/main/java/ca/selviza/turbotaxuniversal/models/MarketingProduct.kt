/*
 * Ties a string id to its wrapped primary list and campaign prices.
 */
package ca.selviza.turbotaxuniversal.models

data class MarketingProduct(val id: String, val prices: MarketingPriceWrapper)
