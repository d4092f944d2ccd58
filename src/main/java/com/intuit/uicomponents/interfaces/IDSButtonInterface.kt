package com.intuit.uicomponents.interfaces

import android.net.Uri

interface IDSButtonInterface {
    var type: ButtonType
    var iconUri: Uri?
    var iconPosition: IconPosition
    var size: ButtonSize
    var processing: Boolean

    // Constant order is the index order of the XML attribute "type".
    enum class ButtonType {
        persistentButton,
        primaryButton,
        secondaryButtonSolid,
        secondaryButtonGhost,
        secondaryButtonBranded,
        tertiaryButton,
        specialUseButton,
        destructiveButtonSolid,
        destructiveButtonTransparent,
        primaryFloatingActionButton,
        secondaryFloatingActionButton,
        iconButton,
        /**
         * New types go last; inserting one earlier changes what existing layouts select.
         */
        iconControlButton
    }

    enum class IconPosition {
        left,
        right
    }

    // Constant order is the index order of the XML attribute "size".
    enum class ButtonSize {
        Standard,
        /**
         * Appending is the only change that keeps existing XML values.
         */
        Mini
    }
}
