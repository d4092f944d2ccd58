/*
 * A FrameLayout that shows an icon and a validation message, styled from theme attributes chosen
 * by an InlineValidationType. Construction inflates the layout and binds its views. It then styles
 * them for the default error type and reads the XML attributes, which set the message and call
 * setType again. Each public setter stores its value, re-runs only the styling step that the value
 * affects, and returns the view so calls can be chained. Explicit colors (non-zero) and icon URIs
 * (non-null) replace the themed values for whatever type is current. The icon is a LayerDrawable
 * with a tinted mark drawn over a tinted background.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Space
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import java.io.FileNotFoundException

@Suppress("unused")
class IDSInlineValidationMessage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Ordinal order matters: initValidationTypeXmlAttribute indexes values() with the integer from
     * XML, so error=0, warning=1, pass=2, invalid=3, custom=4. The custom type is styled from the
     * "Normal" theme attributes.
     */
    enum class InlineValidationType {
        error,
        warning,
        pass,
        invalid,
        custom
    }

    lateinit var inlineMessageTextView: AppCompatTextView
    lateinit var iconImageView: AppCompatImageView
    lateinit var iconSpacingRight: Space

    /**
     * When non-null, the drawable loaded from this URI replaces the themed mark for all types, and
     * it is reopened through the content resolver on each initIcon call.
     */
    var iconMarkUri: Uri? = null
        private set
    var iconBackgroundUri: Uri? = null
        private set

    // 0 means no explicit color; the themed color for the current type is used instead
    var messageColor: Int = 0
        private set
    /**
     * As with messageColor, 0 defers to the themed mark color for the current type; the same rule
     * holds for iconBackgroundColor.
     */
    var iconMarkColor: Int = 0
        private set
    var iconBackgroundColor: Int = 0
        private set

    /**
     * Assigning this property directly changes no styling; setType assigns it and then restyles
     * font, icon and text.
     */
    var inlineValidationType: InlineValidationType = InlineValidationType.error

    /**
     * The three attribute maps give each type its theme attribute. All five types have entries, so
     * the IllegalStateException branches in the color getters are not reached with these maps.
     */
    private val iconBackgroundColorAttrs = mapOf(
        InlineValidationType.error to R.attr.ids_inlineMessage_iconErrorBackgroundColor,
        InlineValidationType.warning to R.attr.ids_inlineMessage_iconWarningBackgroundColor,
        InlineValidationType.pass to R.attr.ids_inlineMessage_iconPassBackgroundColor,
        InlineValidationType.invalid to R.attr.ids_inlineMessage_iconInvalidBackgroundColor,
        InlineValidationType.custom to R.attr.ids_inlineMessage_iconNormalBackgroundColor
    )

    private val iconMarkColorAttrs = mapOf(
        InlineValidationType.error to R.attr.ids_inlineMessage_iconErrorMarkColor,
        InlineValidationType.warning to R.attr.ids_inlineMessage_iconWarningMarkColor,
        InlineValidationType.pass to R.attr.ids_inlineMessage_iconPassMarkColor,
        InlineValidationType.invalid to R.attr.ids_inlineMessage_iconInvalidMarkColor,
        InlineValidationType.custom to R.attr.ids_inlineMessage_iconNormalMarkColor
    )

    private val textColorAttrs = mapOf(
        InlineValidationType.error to R.attr.ids_messageTextErrorColor,
        InlineValidationType.warning to R.attr.ids_messageTextWarningColor,
        InlineValidationType.pass to R.attr.ids_inlineMessage_messageTextPassColor,
        InlineValidationType.invalid to R.attr.ids_inlineMessage_messageTextInvalidColor,
        InlineValidationType.custom to R.attr.ids_inlineMessage_messageTextNormalColor
    )

    /**
     * initComponent must run first: setMessage and setType, reached from initAttributes, touch the
     * lateinit views bound there. Styling therefore runs twice, once for error and again for the
     * XML type.
     */
    init {
        initComponent()
        initAttributes(attrs)
    }

    fun setType(type: InlineValidationType): IDSInlineValidationMessage {
        inlineValidationType = type
        initComponentDesignData()
        return this
    }

    fun setMessage(message: String?): IDSInlineValidationMessage {
        inlineMessageTextView.text = message
        return this
    }

    fun getMessage(): String {
        return inlineMessageTextView.text.toString()
    }

    /**
     * Only the text color depends on messageColor, so only initText is re-run; passing 0 returns
     * the text to the themed color.
     */
    fun setMessageColor(@ColorInt messageColor: Int): IDSInlineValidationMessage {
        this.messageColor = messageColor
        initText()

        return this
    }

    /**
     * Passing null restores the themed mark on the next initIcon, which runs immediately here.
     */
    fun setIconMarkUri(iconMarkUri: Uri?): IDSInlineValidationMessage {
        this.iconMarkUri = iconMarkUri
        initIcon()
        return this
    }

    fun setIconMarkColor(@ColorInt iconMarkColor: Int): IDSInlineValidationMessage {
        this.iconMarkColor = iconMarkColor
        initIcon()
        return this
    }

    fun setIconBackgroundUri(iconBackgroundUri: Uri?): IDSInlineValidationMessage {
        this.iconBackgroundUri = iconBackgroundUri
        initIcon()
        return this
    }

    fun setIconBackgroundColor(@ColorInt iconBackgroundColor: Int): IDSInlineValidationMessage {
        this.iconBackgroundColor = iconBackgroundColor
        initIcon()
        return this
    }

    /**
     * attachToRoot is true, so the inflated views become children of this FrameLayout and
     * findViewById in bindComponentViews can find them.
     */
    private fun initComponent() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.ids_inline_validation_message, this, true
        )

        bindComponentViews()
        initComponentDesignData()
    }

    private fun initComponentDesignData() {
        initFontDesignData()
        initIcon()
        initText()
    }

    private fun bindComponentViews() {
        iconImageView =
            findViewById(R.id.inline_validation_message_icon_image_view)
        iconSpacingRight =
            findViewById(R.id.inline_validation_message_icon_spacing_right)
        inlineMessageTextView =
            findViewById(R.id.inline_validation_message_text_view)
    }

    private fun initFontDesignData() {
        setFontTypeface()
        setFontTextSize()
        setFontLineSpacing()
        setFontPadding()
    }

    private fun setFontTypeface() {

        val textFontOverride =
            IDSBaseDesignData.getThemedString(context, R.attr.ids_inlineMessage_messageTextFont)
        val textFontStyle =
            IDSBaseDesignData.getThemedString(context, R.attr.ids_inlineMessage_messageTextFontStyle)
        val textFontWeight =
            IDSBaseDesignData.getThemedInteger(context, R.attr.ids_inlineMessage_messageTextFontWeight)

        // The font family override, style and weight from the theme are combined into one typeface
        // by the design-data helper.
        val typeface =
            IDSBaseDesignData.getThemedTypeface(
                context,
                textFontOverride,
                textFontStyle,
                textFontWeight
            )

        inlineMessageTextView.typeface = typeface
    }

    private fun setFontTextSize() {
        val textSize =
            IDSBaseDesignData.getThemedDimension(
                context,
                R.attr.ids_inlineMessage_messageTextFontSize
            )
        // The TextView textSize setter takes scaled pixels, while the themed dimension is in
        // pixels, so it is converted before assignment.
        inlineMessageTextView.textSize = Utility.getDPFromPixels(textSize.toFloat()).toFloat()
    }

    private fun setFontLineSpacing() {
        val lineHeight =
            IDSBaseDesignData.getThemedDimension(
                context,
                R.attr.ids_inlineMessage_messageTextLineHeight
            )
        // The paint's font metrics depend on the typeface and size set just before, so
        // initFontDesignData must call this after them. The extra spacing makes each line the
        // themed height: a 20px line height with metrics spanning 16px adds 4px, and a taller font
        // gives negative spacing.
        val fontHeight = inlineMessageTextView.paint.fontMetrics.bottom -
                inlineMessageTextView.paint.fontMetrics.top
        inlineMessageTextView.setLineSpacing(lineHeight - fontHeight, 1f)
    }

    private fun setFontPadding() {
        val includeFontPadding =
            IDSBaseDesignData.getThemedBoolean(
                context,
                R.attr.ids_includeFontPadding
            )
        inlineMessageTextView.includeFontPadding = includeFontPadding
    }

    /**
     * The spacer's existing layout params, from the inflated layout, are changed in place. Because
     * initIcon calls this, the spacing is reapplied on each icon refresh.
     */
    private fun setPaddingBetweenIconAndText() {
        val spacingRight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_inlineMessage_iconNormalSpacingRight)

        val iconSpacingRightLayoutParams = iconSpacingRight.layoutParams
        iconSpacingRightLayoutParams.width = spacingRight
    }

    private fun initText() {
        val textColor = getTextColor(inlineValidationType)
        inlineMessageTextView.setTextColor(textColor)
        // Padding is cleared so that only the line spacing and the spacer set the text's position.
        inlineMessageTextView.setPadding(0, 0, 0, 0)
    }

    /**
     * The icon is replaced only when both drawables resolve. If either is null, the image view
     * keeps whatever drawable it showed before.
     */
    private fun initIcon() {
        setPaddingBetweenIconAndText()
        val backgroundDrawable = getIconBackgroundDrawable(inlineValidationType)
        val markDrawable = getIconMarkDrawable(inlineValidationType)

        backgroundDrawable?.let { background ->
            markDrawable?.let { mark ->
                val backgroundNewColor = getIconBackgroundDrawableColor(inlineValidationType)
                val markNewColor = getIconMarkDrawableColor(inlineValidationType)

                // mutate() gives each drawable its own state, so the tint does not reach other
                // drawables loaded from the same resource.
                background.mutate().setTint(backgroundNewColor)
                mark.mutate().setTint(markNewColor)

                // Layers are drawn in array order, so the mark is drawn over the background.
                setIconDrawables(
                    LayerDrawable(
                        arrayOf(
                            background, mark
                        )
                    )
                )
            }
        }
    }

    /**
     * A resource id of 0 means the theme gives no drawable for this type. A set URI replaces the
     * themed result even when resolving it returns null, and then initIcon leaves the icon
     * unchanged.
     */
    private fun getIconBackgroundDrawable(type: InlineValidationType): Drawable? {
        var backgroundDrawable: Drawable? = null
        val id = getIconBackgroundDrawableIdForType(type)
        if (id != 0) {
            backgroundDrawable = ContextCompat.getDrawable(context, id)
        }
        iconBackgroundUri?.let { backgroundDrawable = resolveIconUri(it) }
        return backgroundDrawable
    }

    private fun getIconBackgroundDrawableIdForType(type: InlineValidationType): Int {
        return when (type) {
            InlineValidationType.error -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconErrorBackgroundDrawable
            )
            InlineValidationType.warning -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconWarningBackgroundDrawable
            )
            InlineValidationType.pass -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconPassBackgroundDrawable
            )
            InlineValidationType.invalid -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconInvalidBackgroundDrawable
            )
            else -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconNormalBackgroundDrawable
            )
        }
    }

    /**
     * use() closes the stream after decoding. A missing file is printed and yields null, while
     * other exceptions propagate to the caller. A null stream also yields null.
     */
    private fun resolveIconUri(uri: Uri): Drawable? {
        var drawable: Drawable? = null
        try {
            // get input stream
            val inputStream = context.contentResolver.openInputStream(uri)
            // load image as Drawable
            drawable = inputStream?.use { Drawable.createFromStream(it, uri.toString()) }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }
        return drawable
    }

    /**
     * A non-zero explicit background color wins over the themed color for any type.
     */
    private fun getIconBackgroundDrawableColor(type: InlineValidationType): Int {
        return if (iconBackgroundColor != 0) iconBackgroundColor else {
            val iconBackgroundColorAttr =
                iconBackgroundColorAttrs[type] ?: throw IllegalStateException("No iconBackgroundColorAttr")
            IDSBaseDesignData.getThemedColor(context, iconBackgroundColorAttr)
        }
    }

    /**
     * This follows the same rules as getIconBackgroundDrawable: the themed mark for the type,
     * replaced by the URI drawable when iconMarkUri is set.
     */
    private fun getIconMarkDrawable(type: InlineValidationType): Drawable? {

        var iconDrawable: Drawable? = null
        val id = getIconMarkDrawableIdForType(type)
        if (id != 0) {
            iconDrawable = ContextCompat.getDrawable(context, id)
        }
        iconMarkUri?.let { iconDrawable = resolveIconUri(it) }
        return iconDrawable
    }

    private fun getIconMarkDrawableIdForType(type: InlineValidationType): Int {
        return when (type) {
            InlineValidationType.error -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconErrorMarkDrawable
            )
            InlineValidationType.warning -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconWarningMarkDrawable
            )
            InlineValidationType.pass -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconPassMarkDrawable
            )
            InlineValidationType.invalid -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconInvalidMarkDrawable
            )
            else -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_inlineMessage_iconNormalMarkDrawable
            )
        }
    }

    private fun getIconMarkDrawableColor(type: InlineValidationType): Int {
        return if (iconMarkColor != 0) iconMarkColor else {
            val iconColorAttr =
                iconMarkColorAttrs[type] ?: throw IllegalStateException("No iconColorAttr")
            IDSBaseDesignData.getThemedColor(context, iconColorAttr)
        }
    }

    /**
     * Width and height come from the "Normal" theme dimensions for every type, and they are set on
     * each refresh before the drawable is assigned.
     */
    private fun setIconDrawables(iconDrawable: Drawable?) {

        val iconWidth = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_inlineMessage_iconNormalWidth)
        iconImageView.layoutParams.width = iconWidth
        val iconHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_inlineMessage_iconNormalHeight)
        iconImageView.layoutParams.height = iconHeight

        iconImageView.setImageDrawable(iconDrawable)
    }

    /**
     * For example, with messageColor 0 and type pass, the color comes from
     * ids_inlineMessage_messageTextPassColor in the theme.
     */
    private fun getTextColor(type: InlineValidationType): Int {
        return if (messageColor != 0) messageColor else {
            val colorAttr =
                textColorAttrs[type] ?: throw IllegalStateException("No textColorAttr")
            IDSBaseDesignData.getThemedColor(context, colorAttr)
        }
    }

    /**
     * No default style attribute or resource is passed, so only the XML attributes and the theme
     * supply values. The message is read before the type, and the TypedArray is recycled once both
     * are read.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.IDSInlineValidationMessage, 0, 0
        )

        initValidationMessageXmlAttribute(typedArray)
        initValidationTypeXmlAttribute(typedArray)

        typedArray.recycle()
    }

    private fun initValidationMessageXmlAttribute(typedArray: TypedArray) {
        val validationMessageXmlAttribute = typedArray.getString(
            R.styleable.IDSInlineValidationMessage_validationMessage
        )
        validationMessageXmlAttribute?.let {
            setMessage(it)
        }
    }

    /**
     * The type defaults to error when the attribute is absent, so setType runs and restyles in
     * either case. An integer outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private fun initValidationTypeXmlAttribute(typedArray: TypedArray) {
        val validationTypeXmlAttribute = typedArray.getInt(
            R.styleable.IDSInlineValidationMessage_validationType,
            InlineValidationType.error.ordinal
        )

        setType(InlineValidationType.values()[validationTypeXmlAttribute])
    }

}
