/*
 * Ordinal-indexed logos; OneIntuitAnimationView turns each ordinal into a circle hue.
 */
package com.intuit.spc.authorization.ui.common

enum class OneIntuitAccountLogoItem {
    LOGO_ITEM_TURBOTAX,
    LOGO_ITEM_QUICKBOOKS,
    LOGO_ITEM_MINT
}
