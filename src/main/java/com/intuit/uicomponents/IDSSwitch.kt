/*
 * Provides a SwitchCompat whose text, track, thumb and ripple colours and whose enabled opacity
 * all come from theme attributes. The constructor wraps the context in the AppCompat switch style,
 * and the init block then applies typography, tint lists and the ripple colour. In the layout
 * editor it only sets a fixed text size. The colour getters read the theme each time they are
 * accessed. Their values are mapped to checked and unchecked states through the two state arrays.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat

/**
 * The incoming context is wrapped in the AppCompat compound-button switch style, so the base
 * widget's default look comes from that style rather than from the caller's theme alone.
 */
open class IDSSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchStyle
) :
    SwitchCompat(ContextThemeWrapper(context, R.style.Widget_AppCompat_CompoundButton_Switch), attrs, defStyleAttr) {

    /**
     * The state arrays are declared above the init block so that they are assigned before init
     * runs; Kotlin runs initializers in textual order, and init reads these arrays.
     */
    private val rippleColorState = arrayOf(
        intArrayOf(android.R.attr.state_checked), intArrayOf()
    )

    /**
     * ColorStateList picks the first spec that matches. The unchecked spec comes first and the
     * empty spec, which matches everything, comes last and acts as the checked case, so each
     * colour array lists the off colour before the on colour.
     */
    private val switchColorStates = arrayOf(
        intArrayOf(-android.R.attr.state_checked), intArrayOf()
    )

    /**
     * Disabling also lowers the alpha of the whole view, including its text, using the group
     * opacities from Utility.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) {
            Utility.getGroupNormalOpacity(context)
        } else {
            Utility.getGroupDisabledOpacity(context)
        }
    }

    init {
        // Edit mode is the layout preview. There the theme lookups are skipped and only a 14dip
        // text size is set.
        if (!isInEditMode) {
            initTypography()
            initDesignDataColors()
            setRippleEffect()
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    private fun setRippleEffect() {
        // Requires the background supplied by the wrapped switch style to be a RippleDrawable;
        // only its colour is replaced.
        val rippleDrawable = background as RippleDrawable
        rippleDrawable.setColor(getRippleColorStateList())
        background = rippleDrawable
    }

    private fun getRippleColorStateList(): ColorStateList {
        // The checked state maps to rippleOnColor, and any other state falls through the empty
        // spec to rippleOffColor.
        return ColorStateList(rippleColorState, intArrayOf(rippleOnColor, rippleOffColor))
    }

    private val rippleOnColor: Int
        @ColorInt
        get() {
            return Utility.getOpacityAppliedColor(
                context,
                R.attr.ids_switch_rippleOpacity,
                R.attr.ids_switch_rippleOnColor
            )
        }

    private val rippleOffColor: Int
        @ColorInt
        get() {
            return Utility.getOpacityAppliedColor(
                context,
                R.attr.ids_switch_rippleOpacity,
                R.attr.ids_switch_rippleOffColor
            )
        }

    private fun initDesignDataColors() {
        trackTintList = ColorStateList(
            switchColorStates, intArrayOf(trackOffColor, trackOnColor)
        )
        thumbTintList = ColorStateList(
            switchColorStates, intArrayOf(thumbOffColor, thumbOnColor)
        )
    }

    private fun initTypography() {
        // Font, size, line spacing and color of the choice text
        typeface = Utility.getChoiceTextTypeface(context)
        textSize = Utility.getChoiceTextTextSizeDp(context)
        // Line spacing is taken from the paint after the typeface and size are set, because it
        // depends on the font metrics they produce.
        setLineSpacing(Utility.getLineSpacingExtra(context, paint), 1.0f)
        setTextColor(Utility.getChoiceTextColor(context))
        // The themed dimension is truncated to whole pixels, because switchPadding takes an Int.
        switchPadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_choiceTextDefaultSpacing).toInt()
    }

    private val trackOnColor: Int
        @ColorInt
        get() {
            // Only the on-track colour has a themed opacity applied; the off track and both thumb
            // colours are used as the theme gives them.
            return Utility.getOpacityAppliedColor(
                context,
                R.attr.ids_switch_trackOnOpacity,
                R.attr.ids_switch_trackOnColor
            )
        }

    private val trackOffColor: Int
        @ColorInt
        get() {
            return IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_switch_trackOffColor
            )
        }

    private val thumbOnColor: Int
        @ColorInt
        get() {
            return IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_switch_thumbOnColor
            )
        }

    private val thumbOffColor: Int
        @ColorInt
        get() {
            return IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_switch_thumbOffColor
            )
        }
}
