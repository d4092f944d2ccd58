/*
 * Holds one on-boarding tile's icon, title and position, plus a selection flag left out of
 * equality.
 */
package ca.selviza.turbotaxuniversal.models

import ca.selviza.turbotax.mobile.R

/**
 *
 * Data object for on-boarding tile
 *
 */
data class OnBoardingTile(val itemIcon: Int, val itemTitle: Int, val index: Int) {

    internal var isSelected = false

    internal val selectedItemIcon = R.drawable.icn_tile_check
}
