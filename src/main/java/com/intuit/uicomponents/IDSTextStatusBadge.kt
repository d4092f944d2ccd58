/*
 * Renders a status badge: a text view whose label, font color, fill and border come from the theme
 * according to one of seven badge types, unless a custom message, fill or border color overrides
 * them. Construction first reads the XML attributes into the properties, then applies padding,
 * text, typography and a freshly mutated GradientDrawable background, in that order. Later changes
 * flow through property setters. Changing the type rebuilds text, typography and background
 * together, while changing a color only patches the current background when it is a
 * GradientDrawable. A color property of 0 means "use the themed color for the current type".
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

class IDSTextStatusBadge @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The XML attribute value is used as an index into values(), so declaration order is the
     * mapping: CUSTOM is 0, INFO is 1, and so on up to DRAFT at 6.
     */
    enum class IDSTextStatusBadgeType {
        CUSTOM,
        INFO,
        SUCCESS,
        WARNING,
        CRITICAL,
        PENDING,
        DRAFT
    }

    // Backing value, so the XML attribute can be stored without refreshing the badge
    private var textStatusBadgeTypeValue = IDSTextStatusBadgeType.CUSTOM

    /**
     * Writing the type restyles the whole badge through updateBadgeByType, because label, font
     * color, fill and border all depend on it.
     */
    var textStatusBadgeType: IDSTextStatusBadgeType
        get() = textStatusBadgeTypeValue
        set(type) {
            textStatusBadgeTypeValue = type
            updateBadgeByType()
        }

    /**
     * 0 means unset, and getBoarderColorPerType then picks the themed border color for the type. A
     * non-zero value wins over every type. The setter restyles only the stroke of an existing
     * GradientDrawable background.
     */
    var backgroundBorderColor: Int = 0
        set(value) {
            field = value
            updateBackgroundBorderColor()
        }

    /**
     * An empty string means the per-type default label is shown. Any non-empty value replaces it
     * for every type.
     */
    var messageText: String = ""
        set(value) {
            field = value
            initMessageText()
        }

    /**
     * 0 means unset, and getBackgroundColorPerType then falls back to the themed fill for the type
     * whenever the background is rebuilt.
     */
    var messageTextBackgroundColor: Int = 0
        set(value) {
            field = value
            updateMessageTextBackgroundColor()
        }

    /**
     * XML attributes must be read first, because the text, typography and background steps below
     * all read the properties they populate.
     */
    init {
        initXmlAttributes(attrs)
        initMessageTextView()
        initMessageText()
        initMessageTextTypography()
        initBackgroundDrawable()
    }

    /**
     * Goes through the messageText setter, so the resolved string is shown at once and overrides
     * the type's default label.
     */
    fun setMessageText(messageTextResId: Int) {
        this.messageText = resources.getString(messageTextResId)
    }

    /**
     * Returns whatever Utility.getBoundedDrawableFromView produces for this view; both offsets
     * default to 0.
     */
    fun getDrawable(offsetX: Int = 0, offsetY: Int = 0): Drawable? {
        return Utility.getBoundedDrawableFromView(this, offsetX, offsetY)
    }

    //region update on change
    private fun updateBackgroundBorderColor() {
        val drawableBackground = background

        if (drawableBackground is GradientDrawable) {
            // This cast relies on the background being the GradientDrawable installed by
            // initBackgroundDrawable. If no such background exists yet, the color is stored and
            // applied when the background is built.
            val borderDrawable = drawableBackground as GradientDrawable
            setBackgroundBorderStroke(borderDrawable)
        }
    }

    /**
     * Builds a new background drawable rather than editing the old one. Custom border and fill
     * colors survive because the builders read the properties again.
     */
    private fun updateBadgeByType() {
        initMessageText()
        initMessageTextTypography()
        initBackgroundDrawable()
    }

    /**
     * Only the fill of the current drawable changes in place; radius and stroke stay as they were.
     * Setting 0 here applies a fully transparent fill, and the themed fallback only returns on the
     * next rebuild.
     */
    private fun updateMessageTextBackgroundColor() {
        val drawableBackground = background

        if (drawableBackground is GradientDrawable) {
            val borderDrawable = drawableBackground as GradientDrawable
            borderDrawable.setColor(messageTextBackgroundColor)
        }
    }
    //endregion

    //region init message text view
    private fun initMessageTextView() {
        initPadding()
    }

    private fun initPadding() {
        val messageTextNormalInsetsId = IDSBaseDesignData.getThemedString(context, R.attr.ids_textStatusBadge_messageTextNormalInsets)
        val messageTextNormalInsets = IDSBaseDesignData.getThemedIntegerArray(messageTextNormalInsetsId)

        // Insets are read as left, top, right, bottom. With fewer than four entries, both padding
        // and font padding keep their existing values.
        if (messageTextNormalInsets.size >= 4) {
            val leftInset = messageTextNormalInsets[0]
            val topInset = messageTextNormalInsets[1]
            val rightInset = messageTextNormalInsets[2]
            val bottomInset = messageTextNormalInsets[3]
            setPadding(leftInset, topInset, rightInset, bottomInset)

            val includeFontPadding = IDSBaseDesignData.getThemedBoolean(context, R.attr.ids_includeFontPadding)
            setIncludeFontPadding(includeFontPadding)
        }
    }
    //endregion

    //region init message text
    private fun initMessageText() {
        // Example: messageText is "" and the type is WARNING, so the WARNING string resource is
        // displayed.
        if (messageText.isNotEmpty()) {
            text = messageText
        } else {
            val messageTextId = getMessageTextIdByType()
            setText(messageTextId)
        }
    }

    @StringRes
    private fun getMessageTextIdByType(): Int {
        return when (textStatusBadgeType) {
            IDSTextStatusBadgeType.INFO -> R.string.ids_text_status_badge_info_text
            IDSTextStatusBadgeType.SUCCESS -> R.string.ids_text_status_badge_success_text
            IDSTextStatusBadgeType.WARNING -> R.string.ids_text_status_badge_warning_text
            IDSTextStatusBadgeType.CRITICAL -> R.string.ids_text_status_badge_critical_text
            IDSTextStatusBadgeType.PENDING -> R.string.ids_text_status_badge_pending_text
            IDSTextStatusBadgeType.DRAFT -> R.string.ids_text_status_badge_draft_text
            IDSTextStatusBadgeType.CUSTOM -> R.string.ids_text_status_badge_custom_text
        }
    }
    //endregion

    private fun initMessageTextTypography() {
        // Line spacing is computed from paint.fontMetrics, so it must follow the typeface and size
        // steps that change those metrics.
        initMessageTextFontTypeface()
        initMessageTextFontTextSize()
        initMessageTextFontLineSpacing()
        initMessageTextFontColor()
    }

    private fun initMessageTextFontTextSize() {
        val textSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textStatusBadge_messageTextNormalFontSize).toFloat()
        // The single-argument setTextSize treats its value as scaled pixels, so the themed pixel
        // size is converted first.
        setTextSize(Utility.getDPFromPixels(textSize).toFloat())
    }

    private fun initMessageTextFontTypeface() {
        val fontFamily = IDSBaseDesignData.getThemedString(context, R.attr.ids_textStatusBadge_messageTextNormalFont)
        val fontStyle = IDSBaseDesignData.getThemedString(context, R.attr.ids_textStatusBadge_messageTextNormalFontStyle)
        val fontWeight = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_textStatusBadge_messageTextNormalFontWeight)
        typeface = IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight)
    }

    private fun initMessageTextFontLineSpacing() {
        val normalLineHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textStatusBadge_messageTextNormalLineHeight)
        val fontHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        // Example: a themed line height of 20 px with font metrics spanning 17 px gives 3 px of
        // extra spacing. A negative result tightens the lines.
        val extraSpacing = normalLineHeight - fontHeight
        setLineSpacing(extraSpacing, 1.0f)
    }

    private fun initMessageTextFontColor() {
        // Unlike the fill and border, the font color has no custom override and always follows the
        // type.
        @ColorInt val fontColor = when (textStatusBadgeType) {
            IDSTextStatusBadgeType.INFO -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextInfoFontColor)
            IDSTextStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextSuccessFontColor)
            IDSTextStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextWarningFontColor)
            IDSTextStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextCriticalFontColor)
            IDSTextStatusBadgeType.PENDING -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextPendingFontColor)
            IDSTextStatusBadgeType.DRAFT -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextDraftFontColor)
            IDSTextStatusBadgeType.CUSTOM -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextNormalFontColor)
        }
        setTextColor(fontColor)
    }

    //region init background drawable
    private fun initBackgroundDrawable() {

        // mutate so the colors set below do not leak into other badges sharing the resource
        val borderDrawable = ContextCompat.getDrawable(context, R.drawable.ids_text_status_badge_border)?.mutate() as GradientDrawable

        // Fill, radius and stroke are all set before the drawable is installed, so the view never
        // shows a half-styled background.
        setBackgroundColor(borderDrawable)
        setBackgroundRadius(borderDrawable)
        setBackgroundBorderStroke(borderDrawable)

        // Installing the background here is what later lets the update methods find a
        // GradientDrawable to patch.
        ViewCompat.setBackground(this, borderDrawable)
    }

    private fun setBackgroundColor(borderDrawable: GradientDrawable) {
        @ColorInt val drawableColor = getBackgroundColorPerType()
        borderDrawable.setColor(drawableColor)
    }

    @ColorInt
    private fun getBackgroundColorPerType(): Int {
        var textStatusBadgeBackgroundColor = messageTextBackgroundColor
        // Example: with messageTextBackgroundColor 0 and type SUCCESS, the themed SUCCESS
        // background color is used; any non-zero value skips the lookup.
        if (textStatusBadgeBackgroundColor == 0) {
            textStatusBadgeBackgroundColor = when (textStatusBadgeType) {
                IDSTextStatusBadgeType.INFO -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextInfoBackgroundColor)
                IDSTextStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextSuccessBackgroundColor)
                IDSTextStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextWarningBackgroundColor)
                IDSTextStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextCriticalBackgroundColor)
                IDSTextStatusBadgeType.PENDING -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextPendingBackgroundColor)
                IDSTextStatusBadgeType.DRAFT -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextDraftBackgroundColor)
                IDSTextStatusBadgeType.CUSTOM -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_messageTextNormalBackgroundColor)
            }
        }
        return textStatusBadgeBackgroundColor
    }

    private fun setBackgroundRadius(borderDrawable: GradientDrawable) {
        val borderRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textStatusBadge_borderDefaultRadius)
        // The corner radius comes only from the theme and is the same for every type.
        borderDrawable.cornerRadius = borderRadius.toFloat()
    }

    private fun setBackgroundBorderStroke(borderDrawable: GradientDrawable) {
        // The themed stroke width applies to every type; only the stroke color varies.
        val borderStrokeWidth = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textStatusBadge_borderStrokeWidth)
        val borderColor = getBoarderColorPerType()
        borderDrawable.setStroke(borderStrokeWidth, borderColor)
    }

    @ColorInt
    private fun getBoarderColorPerType(): Int {
        // Same fallback rule as the fill: 0 selects the themed border color for the current type.
        var boarderColor = backgroundBorderColor
        if (boarderColor == 0) {
            boarderColor = when (textStatusBadgeType) {
                IDSTextStatusBadgeType.INFO -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderInfoColor)
                IDSTextStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderSuccessColor)
                IDSTextStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderWarningColor)
                IDSTextStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderCriticalColor)
                IDSTextStatusBadgeType.PENDING -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderPendingColor)
                IDSTextStatusBadgeType.DRAFT -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderDraftColor)
                IDSTextStatusBadgeType.CUSTOM -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_textStatusBadge_borderNormalColor)
            }
        }
        return boarderColor
    }
    //endregion

    //region init xml
    private fun initXmlAttributes(attributeSet: AttributeSet?) {
        // Both default style arguments are 0, so the constructor's defStyleAttr does not affect
        // these badge attributes.
        val typedArray = context.theme.obtainStyledAttributes(attributeSet, R.styleable.IDSTextStatusBadge, 0, 0)

        initBackgroundBorderColorXmlAttribute(typedArray)
        // The type must be stored before messageText is assigned, because that setter calls
        // initMessageText, which reads the type to choose the default label.
        initTextStatusBadgeTypeXmlAttribute(typedArray)
        initMessageTextXmlAttribute(typedArray)
        initMessageTextBackgroundColorXmlAttribute(typedArray)

        // Every value is read before recycling, since the TypedArray must not be used after
        // recycle.
        typedArray.recycle()
    }

    private fun initBackgroundBorderColorXmlAttribute(typedArray: TypedArray) {
        // Runs the property setter; a missing attribute yields 0, keeping the themed fallback.
        backgroundBorderColor = typedArray.getColor(R.styleable.IDSTextStatusBadge_backgroundBorderColor, 0)
    }

    private fun initTextStatusBadgeTypeXmlAttribute(typedArray: TypedArray) {
        val typeId = typedArray.getInt(R.styleable.IDSTextStatusBadge_textStatusBadgeType, 0)
        // Written to the backing field so no restyle runs before padding and other setup. A
        // missing attribute yields index 0, which is CUSTOM.
        textStatusBadgeTypeValue = IDSTextStatusBadgeType.values()[typeId]
    }

    private fun initMessageTextXmlAttribute(typedArray: TypedArray) {
        // A missing attribute becomes "", which selects the per-type default label.
        messageText = typedArray.getString(R.styleable.IDSTextStatusBadge_messageText) ?: ""
    }

    private fun initMessageTextBackgroundColorXmlAttribute(typedArray: TypedArray) {
        // Runs the property setter; a missing attribute yields 0, so the themed fill for the type
        // is used when the background is built.
        messageTextBackgroundColor = typedArray.getColor(R.styleable.IDSTextStatusBadge_messageTextBackgroundColor, 0)
    }
    //endregion
}
