/*
 * Pairs a tooltip popup window with a mutable screen position that starts at 0,0.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import android.widget.PopupWindow

data class MyDocsTooltip(
    val window: PopupWindow,
    var posX: Int = 0,
    var posY: Int = 0
)
