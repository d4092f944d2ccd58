package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

/**
 * A basic numeric badge implementation. A numeric badge is a small indicator of information.
 */
open class IDSNumericBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The number that will be displayed within the badge.
     */
    var number = 0
        set(value) {
            // Negative values are ignored, but the text and background are still refreshed, so a
            // rejected value leaves the badge showing the previous number.
            if (value >= 0) {
                field = value
            }
            initNumberText()
            initBackgroundDrawable()
        }

    /**
     * Dictates the size of the numeric badge.
     */
    var numericBadgeSize = NumericBadgeSize.STANDARD
        set(value) {
            field = value
            initPadding()
        }

    /**
     * The maximum number that will be displayed within the badge.
     */
    var maximumNumber = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_numericBadge_numberTextNormalMaximumNumber)
        set(value) {
            if (value >= 0) {
                field = value
            }
            initNumberText()
        }

    /**
     * The numeric badge container background color.
     */
    var containerBackgroundColor = 0
        set(value) {
            field = value
            updateContainerBackgroundColor()
        }

    /**
     * Update the container background color.
     */
    private fun updateContainerBackgroundColor() {
        // Sanity check, background may not be set.
        background?.let {
            (it as? GradientDrawable)?.setColor(ColorStateList.valueOf(containerBackgroundColor))
        }
    }

    /**
     * Order matters: the XML attributes must be read first so the background drawable built last
     * picks up any container background color from XML.
     */
    init {
        initXmlAttributes(attrs)
        initNumberTextView()
        initNumberTextTypography()
        initBackgroundDrawable()
    }

    /**
     * Initializes the Numeric Badge Number Text View.
     */
    private fun initNumberTextView() {
        // Set the initial numeric badge view size.
        initViewSize()
        // Set the numeric badge number text.
        initNumberText()
        // Set the numeric badge container padding.
        initPadding()
    }

    /**
     * Initializes the view size.
     */
    private fun initViewSize() {
        // A listener is needed so the numeric badge height and width can be manually set before the view is rendered on the screen.
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the size is picked only once
                // from the number at first layout; later number changes do not switch between the
                // fixed dot size and wrap content.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (number == 0) {
                    // Set the no number numeric badge height and width
                    layoutParams.height = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_numericBadge_containerNormalWidth)
                    // Height is read from the width attribute and width from the height attribute;
                    // the two values must match for the dot to stay round.
                    layoutParams.width = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_numericBadge_containerNormalHeight)
                } else {
                    // Set the 1 or greater numeric badge number text to automatically update the view height and width.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // Changing layout params fields in place does not trigger a new pass, so a layout
                // is requested explicitly.
                requestLayout()
            }
        })
    }

    /**
     * Initialize the number text.
     */
    private fun initNumberText() {
        // Check to see what the maximum number is to display in the badge.
        val max = maximumNumber
        val num = number
        // Examples: with maximum 99, number 150 shows "99+", number 42 shows "42", and number 0
        // shows an empty string so the badge becomes a plain dot.
        val numberText = if (num < 1 || max < num) {
            // Check to see if the current number is greater than the defined maximum, to display an overflow maximum symbol.
            // Or, check to see if the current number is less than 1.
            if (number > maximumNumber) {
                "$maximumNumber+"
            } else {
                ""
            }
        } else {
            number.toString()
        }
        text = numberText
    }

    /**
     * Initialize the container padding size.
     */
    private fun initPadding() {
        val paddingValuesString = if (numericBadgeSize == NumericBadgeSize.STANDARD) {
            // Have the standard size numeric badge fetch the default container padding insets.
            IDSBaseDesignData.getThemedString(context, R.attr.ids_numericBadge_containerStandardSizeInsets)
        } else {
            // Have the large size numeric badge fetch the large container padding insets.
            IDSBaseDesignData.getThemedString(context, R.attr.ids_numericBadge_containerLargeSizeInsets)
        }
        // Get the padding values as an ArrayList of left, top, right, and bottom values.
        val paddingValues = IDSBaseDesignData.getThemedIntegerArray(paddingValuesString)
        // Fewer than four theme values leaves the current padding and font padding unchanged
        // rather than failing.
        if (paddingValues.size >= 4) {
            val paddingTop = paddingValues[0]
            val paddingBottom = paddingValues[1]
            val paddingStart = paddingValues[2]
            val paddingEnd = paddingValues[3]
            // Set the padding values on the view.
            setPadding(paddingTop, paddingBottom, paddingStart, paddingEnd)
            // This property define vertical padding for the font.
            includeFontPadding = IDSBaseDesignData.getThemedBoolean(context, R.attr.ids_includeFontPadding)
        }
    }

    /**
     * Initialize all the numeric badge number text attributes.
     */
    private fun initNumberTextTypography() {
        // Set the appropriate number text font typeface.
        initNumberTextFontTypeface()
        // Set the appropriate number text font size.
        initNumberTextFontTextSize()
        // Set the appropriate number text font line height.
        initNumberTextFontLineSpacing()
        // Set the appropriate number text font color.
        initNumberTextFontColor()
    }

    /**
     * Initialize all the numeric badge number text font text size.
     */
    private fun initNumberTextFontTextSize() {
        val textSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_numericBadge_numberTextNormalFontSize).toFloat()
        // SetText size view utility for converting pixels to DP.
        setTextSize(Utility.getDPFromPixels(textSize).toFloat())
    }

    /**
     * Initialize all the numeric badge number text font typefaces.
     */
    private fun initNumberTextFontTypeface() {
        val fontFamily = IDSBaseDesignData.getThemedString(context, R.attr.ids_numericBadge_numberTextNormalFont)
        val fontStyle = IDSBaseDesignData.getThemedString(context, R.attr.ids_numericBadge_numberTextNormalFontStyle)
        val fontWeight = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_numericBadge_numberTextNormalFontWeight)
        typeface = IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight)
    }

    /**
     * Initialize all the numeric badge number text height line padding.
     */
    private fun initNumberTextFontLineSpacing() {
        val lineHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_numericBadge_numberTextNormalLineHeight)
        // Set line height
        setLineSpacing(lineHeight - (paint.fontMetrics.bottom - paint.fontMetrics.top), 1F)
    }

    /**
     * Initialize all the numeric badge number text font color.
     */
    private fun initNumberTextFontColor() {
        // Fetch appropriate default value from BaseDesignData then utilize the integer value to set the color on the view.
        setTextColor(IDSBaseDesignData.getThemedColor(context, R.attr.ids_numericBadge_numberTextNormalFontColor))
    }

    /**
     * Initialize the numeric badge container background color and corner radius.
     */
    private fun initBackgroundDrawable() {
        // Initialize the container background shape drawable.
        val containerBackground = GradientDrawable()
        // Set the container background color color.
        containerBackground.color = getBackgroundColorList()
        // Set the appropriate corner radius based on Normal mode or No number mode.
        containerBackground.cornerRadius = getBackgroundRadius().toFloat()
        // Set the container background.
        ViewCompat.setBackground(this, containerBackground)
    }

    /**
     * Get the numeric badge background color list
     */
    private fun getBackgroundColorList(): ColorStateList {
        // A non-zero custom color always wins over both themed defaults, so a custom color of
        // exactly 0 (fully transparent black) cannot be chosen and falls back to the theme.
        val colorId: Int = if (containerBackgroundColor != 0) {
            // Use the color associated with the container background color attribute.
            containerBackgroundColor
        } else if (number == 0) {
            // Get the default badge background color for no number.
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_numericBadge_containerNoNumberBackgroundColor)
        } else {
            // Get the default badge background color for 1 or greater number.
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_numericBadge_containerNormalBackgroundColor)
        }
        // Create color state list from color ID.
        return ColorStateList.valueOf(colorId)
    }

    /**
     * Get the numeric badge corner radius.
     */
    private fun getBackgroundRadius(): Int {
        // The no-number radius is used for the dot, which is usually sized as a circle; any
        // non-zero number switches to the normal radius.
        return if (number == 0) {
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_numericBadge_containerNoNumberRadius)
        } else {
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_numericBadge_containerNormalRadius)
        }
    }

    /**
     * Initialize all the numeric badge optional xml attributes if they were provided.
     */
    private fun initXmlAttributes(attrs: AttributeSet?) {
        // Both default style arguments are 0, so only values set directly on the view's XML tag or
        // its theme are read here.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.IDSNumericBadge, 0, 0)
        initNumericBadgeSizeXmlAttribute(attributes)
        initContainerBackgroundColorXmlAttribute(attributes)
        // The TypedArray must be recycled after both attribute reads, since it is pooled by the
        // framework.
        attributes.recycle()
    }

    /**
     * Initialize the container background color optional xml attribute if they were provided.
     */
    private fun initContainerBackgroundColorXmlAttribute(typedArray: TypedArray) {
        val defaultColor = 0
        // Assigning through the setter runs updateContainerBackgroundColor, which does nothing at
        // this point because no GradientDrawable has been set yet.
        containerBackgroundColor = typedArray.getColor(R.styleable.IDSNumericBadge_containerBackgroundColor, defaultColor)
    }

    /**
     * Initialize the numeric badge size optional xml attribute if they were provided.
     */
    private fun initNumericBadgeSizeXmlAttribute(typedArray: TypedArray) {
        val defaultSize = 0
        val ordinal = typedArray.getInt(R.styleable.IDSNumericBadge_numericBadgeSize, defaultSize)
        // The XML integer is used as an ordinal, so its values must follow the enum order; any
        // value outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        numericBadgeSize = NumericBadgeSize.values()[ordinal]
    }

    /**
     * Methods allows the rendering of a View as a Drawable
     */
    fun getDrawable(offsetX: Int = 0, offsetY: Int = 0): Drawable {
        // The bitmap reflects the view's current measured state, so it should be taken after
        // layout has happened.
        return Utility.getBoundedDrawableFromView(this, offsetX, offsetY)
    }

    /**
     * Allows developers to specify different sizing of the numeric badge via code or layout xml.
     * STANDARD - The standard numeric badge size.
     * LARGE - A larger numeric badge size.
     */
    enum class NumericBadgeSize {
        /**
         * Declaration order is relied on by the XML ordinal lookup; reordering or inserting values
         * changes what existing layouts select.
         */
        STANDARD,
        LARGE
    }
}
