package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatRadioButton

open class IDSRadioButton : AppCompatRadioButton {

    /**
     * Order matters, because ColorStateList uses the first matching state set. The empty set last
     * is the fallback, which covers checked and enabled, so it pairs with the "on" color.
     */
    private val buttonColorState = arrayOf(
        intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled),
        intArrayOf()
    )

    /**
     * The disabled entry must come before the empty catch-all, or the catch-all would match every
     * state.
     */
    private val textColorState = arrayOf(
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf()
    )

    /**
     * Main constructor
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.radioButtonStyle
    ) : super(
        ContextThemeWrapper(context, R.style.Widget_AppCompat_CompoundButton_RadioButton),
        attrs,
        defStyleAttr
    ) {
        initTypography()
        setButtonTintList()
        setRadioButtonPadding()
        // This runs after setRadioButtonPadding. The background is replaced here, which can change
        // padding depending on the drawable, so the order with the padding call matters.
        setRippleEffect()
        if (isInEditMode) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    /**
     * Sets all the ripple effect.
     */
    private fun setRippleEffect() {
        setBackgroundResourceBorderless()

        // This cast relies on selectableItemBackgroundBorderless resolving to a RippleDrawable;
        // any other drawable throws ClassCastException.
        val rippleDrawable = background as RippleDrawable
        rippleDrawable.setColor(getRippleColorStateList())
        background = rippleDrawable
    }

    /**
     * Returns ripple's color state list.
     *
     * @return ColorStateList
     */
    private fun getRippleColorStateList(): ColorStateList {
        // A single entry whose state set is the one attribute id 0, so the ripple color is applied
        // in every state.
        return ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(getRippleColor()))
    }

    /**
     * Returns ripple's color.
     *
     * @return Ripple color.
     */
    private fun getRippleColor(): Int {
        return Utility.getOpacityAppliedColor(
            context,
            R.attr.ids_radioButton_buttonRippleOpacity,
            R.attr.ids_radioButton_buttonRippleColor
        )
    }

    /**
     * Set's the radio button ripple background resource.
     */
    private fun setBackgroundResourceBorderless() {
        val attributes = intArrayOf(R.attr.selectableItemBackgroundBorderless)
        val typedArray = context.obtainStyledAttributes(attributes)
        setBackgroundResource(typedArray.getResourceId(0, 0))
        typedArray.recycle()
    }

    /**
     * Set's the radio button padding based on the choice text spacing.
     */
    private fun setRadioButtonPadding() {
        // Only the start gap changes. The other sides keep whatever the style set.
        setPadding(
            getPaddingBetweenRadioButtonAndText(),
            paddingTop,
            paddingRight,
            paddingBottom
        )
    }

    /**
     * Returns padding between radio button and it's label value.
     *
     * @return Padding value if positive else zero.
     */
    private fun getPaddingBetweenRadioButtonAndText(): Int {
        return IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_choiceTextDefaultSpacing
        ).let {
            // A negative themed spacing is clamped to 0, because padding must not be negative.
            if (it < 0) {
                0
            } else {
                it
            }
        }
    }

    /**
     * Setup the radio button typography.
     */
    private fun initTypography() {
        typeface = Utility.getChoiceTextTypeface(context)
        setTextSize(Utility.getChoiceTextTextSizeDp(context))
        setLineSpacing(
            Utility.getLineSpacingExtra(context, paint),
            1.0f
        )
        setTextColorStateList()
    }

    /**
     * Returns the correct radio button disabled attribute based on the
     * Android version.
     *
     * @return Disabled opacity.
     */
    @AttrRes
    private fun getButtonGroupDisabledOpacityAttr(): Int {
        // Below API N the normal group opacity is used in place of the disabled one, so disabled
        // radio buttons there get the normal opacity.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            R.attr.ids_groupDisabledOpacity
        } else {
            R.attr.ids_groupNormalOpacity
        }
    }

    /**
     * Creates a ColorStateList with the values for states
     * and the correct order for them.
     */
    private fun setButtonTintList() {
        // The colors must follow the order of buttonColorState: checked+disabled,
        // unchecked+enabled, unchecked+disabled, then the fallback (checked+enabled).
        val buttonColors = intArrayOf(
            getButtonOnDisabledColor(),
            getButtonOffColor(),
            getButtonOffDisabledColor(),
            getButtonOnColor()
        )
        val buttonStateList = ColorStateList(buttonColorState, buttonColors)
        buttonTintList = buttonStateList
    }

    /**
     * Returns the radio button's on color state.
     *
     * @return Colors value.
     */
    @ColorInt
    private fun getButtonOnColor(): Int {
        return IDSBaseDesignData.getThemedColor(context, R.attr.ids_radioButton_buttonOnColor)
    }

    /**
     * Returns the radio button's on disabled color state.
     *
     * @return Colors value.
     */
    @ColorInt
    private fun getButtonOnDisabledColor(): Int {
        return Utility.getOpacityAppliedColor(
            context,
            getButtonGroupDisabledOpacityAttr(),
            R.attr.ids_radioButton_buttonOnColor
        )
    }

    /**
     * Returns the radio button's off color state.
     *
     * @return Colors value.
     */
    @ColorInt
    private fun getButtonOffColor(): Int {
        return IDSBaseDesignData.getThemedColor(context, R.attr.ids_radioButton_buttonOffColor)
    }

    /**
     * Returns the radio button's off disabled color state.
     *
     * @return Colors value.
     */
    @ColorInt
    private fun getButtonOffDisabledColor(): Int {
        return Utility.getOpacityAppliedColor(
            context,
            getButtonGroupDisabledOpacityAttr(),
            R.attr.ids_radioButton_buttonOffColor
        )
    }

    /**
     * Creates a ColorStateList with the values for states
     * and the correct order for them.
     */
    private fun setTextColorStateList() {
        // The order follows textColorState: disabled first, then the enabled fallback.
        val buttonColors = intArrayOf(
            getTextDisabledColor(),
            getTextEnabledColor()
        )
        val buttonStateList = ColorStateList(textColorState, buttonColors)
        setTextColor(buttonStateList)
    }

    /**
     * Returns the radio button text's disabled color.
     *
     * @return Colors value.
     */
    @ColorInt
    private fun getTextDisabledColor(): Int {
        return Utility.getOpacityAppliedColor(
            context,
            R.attr.ids_groupDisabledOpacity,
            R.attr.ids_choiceTextNormalColor
        )
    }

    /**
     * Returns the radio button text's enabled color.
     *
     * @return Colors value.
     */
    @ColorInt
    private fun getTextEnabledColor(): Int {
        return IDSBaseDesignData.getThemedColor(context, R.attr.ids_choiceTextNormalColor)
    }
}
