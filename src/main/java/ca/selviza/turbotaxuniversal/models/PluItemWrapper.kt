/*
 * Pairs an overview item type with an untyped, possibly null payload.
 */
package ca.selviza.turbotaxuniversal.models

import ca.selviza.turbotaxuniversal.plu.PluOverviewItemType

data class PluItemWrapper(val itemType: PluOverviewItemType, val data: Any?)
