/*
 * Wraps one MarketingPrice as the primary price, with data-class value equality.
 */
package ca.selviza.turbotaxuniversal.models

data class MarketingPriceWrapper(val primary: MarketingPrice)
