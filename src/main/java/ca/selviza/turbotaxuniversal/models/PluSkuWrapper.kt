/*
 * Pairs a SKU with a mutable live price, a recommendation flag and an optional strike-through
 * price.
 */
package ca.selviza.turbotaxuniversal.models

import ca.selviza.turbotaxuniversal.appshell.utils.SKU

data class PluSkuWrapper(val sku: SKU, var livePrice: String, var isRecommended: Boolean = false,
                         var strikeThroughPrice: String = "")
