/*
 * Pairs a list price with a campaign price, both stored as doubles.
 */
package ca.selviza.turbotaxuniversal.models

data class MarketingPrice(val listPrice: Double, val campaignPrice: Double)
