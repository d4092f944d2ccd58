/*
 * Provides an apply hook that pushes settings onto an AppCompatDialog, a click callback naming
 * which CTA button was pressed, and enums for the header, content and CTA layout.
 */
package com.intuit.uicomponents.interfaces

import androidx.appcompat.app.AppCompatDialog

interface IDSModalDialogInterface {
    fun apply(dialog: AppCompatDialog)

    enum class CTAButtonType {
        PRIMARY,
        SECONDARY,
        DISMISSIVE
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can serve as the listener.
     */
    fun interface OnClickListener {
        fun onClick(dialog: AppCompatDialog, which: CTAButtonType)
    }

    enum class HeaderImageSize {
        NONE,
        SMALL_ICON,
        MEDIUM_ICON
    }

    enum class HeaderAlignment {
        LEFT,
        CENTER
    }

    enum class HeaderLayoutPaddingType {
        NONE,
        BOTTOM
    }

    enum class ContentTextAlignment {
        LEFT,
        CENTER
    }

    enum class ContentLayoutPaddingType {
        NONE,
        TOP,
        BOTTOM,
        TOP_BOTTOM
    }

    enum class CTALayoutPaddingType {
        NONE,
        TOP
    }

    // Same order as IDSModalDialogCTAView.ButtonOrientation (mapped by ordinal).
    enum class CTAButtonOrientation {
        HORIZONTAL,
        VERTICAL
    }
}
