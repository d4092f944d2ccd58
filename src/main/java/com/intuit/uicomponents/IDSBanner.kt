/*
 * Builds a themed banner view by inflating a layout of icon, title, message and a button row into
 * this vertical LinearLayout, then styling every part from theme attributes read through
 * IDSBaseDesignData. The banner type (error, warning, info, custom) picks the border, text and
 * icon colors. Explicit color setters override those picks whenever their stored value is nonzero.
 * Most setters store their value and rerun only the styling group it affects, while setType reruns
 * every group, so later calls restyle against the current type. Buttons go into the button row in
 * an order and at a size chosen by the themed alignment string.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.intuit.uicomponents.interfaces.IDSButtonInterface

import java.io.FileNotFoundException

class IDSBanner @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    // Starts as custom, but construction always replaces it with the type read from the XML
    // attributes. Every border, color and icon lookup reads it, so change it through setType to
    // restyle the views.
    var bannerType: BannerType = BannerType.custom
    lateinit var titleTextView: AppCompatTextView
    // Explicit overrides for icon and text colors. A value of 0 means unset, so the color getters
    // below fall back to the themed per-type color.
    private var iconMarkColor: Int = 0
    private var iconBackgroundColor: Int = 0
    private var titleColor: Int = 0
    // Holds the spacer created most recently. createSpaceView overwrites it, and
    // removePrimarySpaceAndButton removes whichever spacer it points to.
    private lateinit var buttonSpace: android.widget.Space
    // When true, the anchored elevation and anchored bottom border height are used instead of the
    // normal ones.
    private var anchored: Boolean = false
    private var messageColor: Int = 0

    private lateinit var mContainer: View
    lateinit var mIcon: ImageView
    lateinit var mMessageTextView: AppCompatTextView
    private lateinit var mLlButtonGroup: LinearLayout
    private lateinit var mLlMessageGroup: LinearLayout
    private lateinit var mBottomBorder: View
    // setPrimaryButton sets this. Assigning it directly only stores the reference; it does not
    // add, remove or style any view.
    var primaryBannerButton: IDSButton? = null
        set(it) {
            field = it
        }
    // setDismissiveButton sets this. Assigning it directly only stores the reference and leaves
    // the button row unchanged.
    var dismissiveBannerButton: IDSButton? = null
        set(it) {
            field = it
        }
    // A content URI loaded in place of the themed mark drawable. Setting it rebuilds the icon at
    // once.
    var iconMarkUri: Uri? = null
        set(iconMarkUri) {
            field = iconMarkUri
            initIconDesignData()
        }
    // A content URI loaded in place of the themed background drawable. Setting it rebuilds the
    // icon at once.
    var iconBackgroundUri: Uri? = null
        set(iconBackgroundUri) {
            field = iconBackgroundUri
            initIconDesignData()
        }

    // Order matters: views must be inflated and bound before any styling. The XML title and
    // message are applied next, then the XML type reruns full styling, and the last call reapplies
    // the message font.
    init {
        initBanner()
        initBannerXmlAttributes(attrs)
        initMessageFontDesignData()
    }

    // banner colors and anchoring
    fun getTitleColor() = titleColor
    fun getMessageColor() = messageColor
    fun getAnchored() = anchored
    // These getters return the stored override, which is 0 when never set, rather than the themed
    // color currently drawn.
    fun getIconMarkColor() = iconMarkColor
    fun getIconBackgroundColor() = iconBackgroundColor

    // Reruns all styling groups: border, padding, elevation, icon, title, message and button
    // alignment. Returns this so calls can be chained.
    fun setType(type: BannerType): IDSBanner {
        bannerType = type
        initComponentDesignData()
        return this
    }

    // A null or empty title is stored, but initTitle then skips styling and leaves the title
    // view's visibility as it was.
    fun setTitle(title: String?): IDSBanner {
        titleTextView.text = title
        initTitle()
        return this
    }

    fun getTitle(): String {
        return titleTextView.text.toString()
    }

    fun setMessage(message: String?): IDSBanner {
        mMessageTextView.text = message
        initMessageFontDesignData()
        return this
    }

    fun getMessage(): String {
        return mMessageTextView.text.toString()
    }

    // Shows the button row, removes any previous primary button with its spacer, styles the new
    // button, then inserts it with a fresh spacer. With alignment "start", setPrimaryButton(P)
    // then setDismissiveButton(D) gives the row [P, space, D]. With any other alignment the row
    // goes [P], then [space, P], then [D, space, P], and END gravity holds it at the right edge.
    fun setPrimaryButton(button: IDSButton): IDSBanner {
        mLlButtonGroup.visibility = VISIBLE
        removePrimarySpaceAndButton()
        initButtonDesignData(button)
        addNewPrimarySpaceAndButton(button)
        return this
    }

    // Removes the previous dismissive button, if any, before styling and inserting the new one. It
    // is appended last for "start" alignment and inserted at index 0 otherwise.
    fun setDismissiveButton(button: IDSButton): IDSBanner {
        mLlButtonGroup.visibility = VISIBLE
        mLlButtonGroup.removeView(dismissiveBannerButton)
        initButtonDesignData(button)
        dismissiveBannerButton = button
        if (IDSBaseDesignData.getThemedString(context, R.attr.ids_banner_buttonNormalAlignment) == "start")
                mLlButtonGroup.addView(dismissiveBannerButton) else mLlButtonGroup.addView(dismissiveBannerButton, 0)
        return this
    }

    // Stores the override and rebuilds the icon. Passing 0 restores the per-type themed color.
    fun setIconMarkColor(iconColor: Int): IDSBanner {
        iconMarkColor = iconColor
        initIconDesignData()
        return this
    }

    fun setIconBackgroundColor(iconColor: Int): IDSBanner {
        iconBackgroundColor = iconColor
        initIconDesignData()
        return this
    }

    // Passing 0 restores the per-type themed title color. Nothing is restyled while the title is
    // empty.
    fun setTitleColor(titleColor: Int): IDSBanner {
        this.titleColor = titleColor
        initTitle()
        return this
    }

    // Passing 0 restores the per-type themed message color.
    fun setMessageColor(messageColor: Int): IDSBanner {
        this.messageColor = messageColor
        initMessageFontDesignData()
        return this
    }

    // Reapplies padding, bottom border, elevation and border, which is the group that depends on
    // anchored.
    fun setAnchored(anchored: Boolean): IDSBanner {
        this.anchored = anchored
        initContainerAndBorderDesignData()
        return this
    }

    // Runs only when a primary button exists. The spacer removed is the one last stored in
    // buttonSpace.
    private fun removePrimarySpaceAndButton() {
        if (primaryBannerButton != null) {
            mLlButtonGroup.removeView(primaryBannerButton)
            mLlButtonGroup.removeView(buttonSpace)
        }
    }

    // The button is always appended. Its spacer goes after it for "start" alignment and at index 0
    // otherwise.
    private fun addNewPrimarySpaceAndButton(button: IDSButton) {
        primaryBannerButton = button
        mLlButtonGroup.addView(primaryBannerButton, mLlButtonGroup.childCount)
        if (IDSBaseDesignData.getThemedString(context, R.attr.ids_banner_buttonNormalAlignment) == "start")
            mLlButtonGroup.addView(createSpaceView(), mLlButtonGroup.childCount) else mLlButtonGroup.addView(createSpaceView(), 0)
    }

    // The spacer's width is the themed button spacing and its height matches the row. It is
    // recorded in buttonSpace so a later primary button can remove it.
    private fun createSpaceView(): android.widget.Space {
        val space: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_buttonNormalSpacing)
        buttonSpace = android.widget.Space(getContext())
        val param = LinearLayout.LayoutParams(space, ViewGroup.LayoutParams.MATCH_PARENT)
        buttonSpace.layoutParams = param
        return buttonSpace
    }

    private fun initButtonDesignData(button: IDSButton) {
        initButtonType(button)
        initButtonTypography(button)
        initButtonBackgroundRadius(button)
    }

    // "start" alignment uses Mini buttons and any other alignment uses Standard ones. The same
    // string test also decides insertion order and gravity.
    private fun initButtonType(button: IDSButton) {
        if (IDSBaseDesignData.getThemedString(context, R.attr.ids_banner_buttonNormalAlignment) == "start") {
            button.size = IDSButtonInterface.ButtonSize.Mini
        } else {
            button.size = IDSButtonInterface.ButtonSize.Standard
        }
    }

    // Precondition: the button's background must be a LayerDrawable with a GradientDrawable layer
    // whose id is button_overlay, or the casts throw. Only that layer's corner radius changes.
    private fun initButtonBackgroundRadius(button: IDSButton) {
        val layerDrawable = button.background as LayerDrawable
        (layerDrawable.findDrawableByLayerId(R.id.button_overlay) as GradientDrawable).cornerRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_buttonBackgroundNormalRadius).toFloat()
    }

    /*****Buttons******/
    private fun initButtonTypography(button: IDSButton) {
        // Typeface and size are set before line spacing because the spacing step reads font
        // metrics that depend on both.
        initButtonTextColor(button)
        initButtonFontTypeface(button)
        initButtonFontTextSize(button)
        initButtonFontLineSpacing(button)
    }

    private fun initButtonTextColor(button: IDSButton) {
        button.setTextColor(IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_buttonNormalTextColor))
    }

    private fun initButtonFontTextSize(button: IDSButton) {
        val textSize = IDSBaseDesignData.getThemedDimension(context,
                R.attr.ids_banner_buttonNormalFontSize).toFloat()
        // The themed value is in pixels. It passes through Utility.getDPFromPixels because the
        // textSize property takes scaled units, not pixels.
        button.textSize = Utility.getDPFromPixels(textSize).toFloat()
    }

    private fun initButtonFontTypeface(button: IDSButton) {
        val fontFamily = IDSBaseDesignData.getThemedString(context,
                R.attr.ids_banner_buttonNormalFont)
        val fontStyle = IDSBaseDesignData.getThemedString(context,
                R.attr.ids_banner_buttonNormalFontStyle)
        val fontWeight = IDSBaseDesignData.getThemedInteger(context,
                R.attr.ids_banner_buttonNormalFontWeight)
        // IDSBaseDesignData.getThemedTypeface combines the family, style and weight into one
        // Typeface.
        button.setTypeface(IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight))
    }

    private fun initButtonFontLineSpacing(button: IDSButton) {
        val lineHeight: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_buttonNormalLineHeight)
        // the font's own line height; the difference to the themed height is added as extra spacing
        val implicitLineheight = button.paint.fontMetrics.bottom - button.paint.fontMetrics.top
        // Example: a themed line height of 24 px with font metrics top -15 and bottom 4 gives an
        // implicit height of 19, so 5 px of extra spacing is added with multiplier 1. A negative
        // difference tightens the lines.
        button.setLineSpacing((lineHeight - implicitLineheight), 1f)
    }

    /*****Banner******/
    private fun initBanner() {
        // Vertical orientation stacks the inflated content. Inflating with attachToRoot true makes
        // the layout's views children of this banner.
        orientation = VERTICAL
        initComponent()
    }

    private fun initComponent() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.ids_banner, this, true)
        bindComponentViews()
        initComponentDesignData()
    }

    private fun bindComponentViews() {
        // Every id must exist in ids_banner. The lateinit fields used by every styling method are
        // assigned only here.
        mContainer = findViewById(R.id.idsBannerContainer)
        mIcon = findViewById(R.id.idsBannerIcon)
        mMessageTextView = findViewById(R.id.idsBannerMessage)
        mLlButtonGroup = findViewById(R.id.idsBannerButtonGroup)
        mLlMessageGroup = findViewById(R.id.llIconTitleMessage)
        mBottomBorder = findViewById(R.id.idsBannerBottomBorder)
        titleTextView = findViewById(R.id.idsBannerTitle)
    }

    // Full restyle driven by bannerType and the stored overrides, so it picks up any earlier
    // setType or color call.
    private fun initComponentDesignData() {
        initContainerAndBorderDesignData()
        initIconDesignData()
        initTitle()
        initMessageFontDesignData()
        initButtonAlignment()
    }

    /*****Container Custom Settings******/
    private fun initContainerAndBorderDesignData() {
        // Each step reads anchored or bannerType, so this group reruns after either one changes.
        initContainerPaddingDesignData()
        initContentPaddingDesignData()
        initButtonPaddingDesignData()
        initBottomBorderDesignData()
        initContainerElevationDesignData()
        initBorderDesignData()
    }

    private fun initBorderDesignData() {
        setBorderMargin()
        setupBorderDrawable()
    }

    private fun setBorderMargin() {
        // Requires the container's parent to supply MarginLayoutParams. Reassigning the params
        // makes the new margins take effect in the next layout.
        val layoutParams = mContainer.layoutParams
        val layoutParamsRef = layoutParams as ViewGroup.MarginLayoutParams
        layoutParamsRef.leftMargin = IDSBaseDesignData.getThemedDimension(mContainer.context,
                R.attr.ids_banner_borderMarginStart)
        layoutParamsRef.topMargin = IDSBaseDesignData.getThemedDimension(mContainer.context,
                R.attr.ids_banner_borderMarginTop)
        layoutParamsRef.rightMargin = IDSBaseDesignData.getThemedDimension(mContainer.context,
                R.attr.ids_banner_borderMarginEnd)
        layoutParamsRef.bottomMargin = IDSBaseDesignData.getThemedDimension(mContainer.context,
                R.attr.ids_banner_borderMarginBottom)
        mContainer.layoutParams = layoutParamsRef
    }

    private fun setupBorderDrawable() {
        // mutate gives this banner its own drawable state, so radius and stroke changes do not
        // reach other users of ids_banner_border. If the resource resolves to null, nothing is
        // applied and the old background stays.
        val borderDrawableRef = ContextCompat.getDrawable(context, R.drawable.ids_banner_border)?.mutate() as GradientDrawable?
        if (borderDrawableRef != null) {
            setBorderRadius(borderDrawableRef)
            setBorderStroke(borderDrawableRef)
            ViewCompat.setBackground(mContainer, borderDrawableRef)
        }
    }

    private fun setBorderRadius(borderDrawable: GradientDrawable) {
        val borderRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_borderDefaultRadius).toFloat()
        borderDrawable.cornerRadius = borderRadius
    }

    private fun setBorderStroke(borderDrawable: GradientDrawable) {
        val borderWidth = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_borderStrokeWidth)
        // The stroke width is in pixels and its color follows the banner type.
        borderDrawable.setStroke(borderWidth, getBorderColor())
    }

    private fun getBorderColor(): Int {
        // custom falls through to the custom border color.
        return when (bannerType) {
            BannerType.error -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_borderErrorColor)
            BannerType.warning -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_borderWarningColor)
            BannerType.info -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_borderInfoColor)
            else -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_borderCustomColor)
        }
    }

    private fun initContainerElevationDesignData() {
        // Anchored selects the anchored elevation attribute and otherwise the normal one.
        // setElevation takes the value in pixels.
        val elevation = if (anchored) IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerAnchoredElevation)
        else IDSBaseDesignData.getThemedInteger(context, R.attr.ids_banner_containerNormalElevation)
        setElevation(elevation.toFloat())
    }

    private fun initBottomBorderDesignData() {
        // Paints the whole banner with the normal background color, then sizes the bottom border
        // strip by the anchored state.
        setBackgroundColor(IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_containerNormalBackgroundColor))
        mBottomBorder.setBackgroundColor(IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_containerNormalBottomBorderColor))

        val bottomBorderLayoutParams = mBottomBorder.layoutParams
        bottomBorderLayoutParams.height = if (anchored) {
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerAnchoredBottomBorder)
        } else {
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerNormalBottomBorder)
        }
        mBottomBorder.layoutParams = bottomBorderLayoutParams
    }

    private fun initButtonPaddingDesignData() {
        val startPadding: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_buttonNormalMarginStart)
        val endPadding: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_buttonNormalMarginEnd)
        // Only horizontal padding is set, so the row's height comes from its buttons.
        mLlButtonGroup.setPadding(startPadding, 0, endPadding, 0)
    }

    private fun initContentPaddingDesignData() {
        val contentPaddingRight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_contentNormalPaddingRight)
        val contentMarginBottom = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_contentNormalMarginBottom)
        // Right padding plus bottom padding from the content margin attribute, applied to the
        // icon, title and message group.
        mLlMessageGroup.setPadding(0, 0, contentPaddingRight, contentMarginBottom)
    }

    private fun initContainerPaddingDesignData() {
        val containerPaddingLeft = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerNormalPaddingLeft)
        val containerPaddingTop = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerNormalPaddingTop)
        val containerPaddingBottom = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerNormalPaddingBottom)
        val containerPaddingRight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_containerNormalPaddingRight)
        // setPadding takes left, top, right, bottom, so the bottom value is passed last.
        mContainer.setPadding(containerPaddingLeft, containerPaddingTop, containerPaddingRight, containerPaddingBottom)
    }

    /*****Title Custom Settings******/
    private fun initTitle() {
        // Styling runs only for a non-empty title. Clearing the title afterwards does not hide the
        // view.
        if (!TextUtils.isEmpty(getTitle())) {
            titleTextView.visibility = View.VISIBLE
            initTitleTextViewMargin()
            initTitleFontDesignData()
        }
    }

    private fun initTitleTextViewMargin() {
        val layoutParams = titleTextView.layoutParams
        val bottomMarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        val bottomMarginSpace = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_titleBottomSpace)
        bottomMarginLayoutParams.bottomMargin = bottomMarginSpace
        titleTextView.layoutParams = bottomMarginLayoutParams
    }

    private fun initTitleFontDesignData() {
        initTitleFontTypeface()
        initTitleFontTextSize()
        initTitleFontLineSpacing()
        // Color is applied last. It comes from the title override or from the per-type theme
        // color.
        titleTextView.setTextColor(getTitleTextColor(bannerType))
    }

    private fun initTitleFontTextSize() {
        val textSize = IDSBaseDesignData.getThemedDimension(context,
                R.attr.ids_banner_titleNormalFontSize).toFloat()
        titleTextView.textSize = Utility.getDPFromPixels(textSize).toFloat()
    }

    private fun initTitleFontTypeface() {
        val fontFamily = IDSBaseDesignData.getThemedString(context,
                R.attr.ids_banner_titleNormalFont)
        val fontStyle = IDSBaseDesignData.getThemedString(context,
                R.attr.ids_banner_titleNormalFontStyle)
        val fontWeight = IDSBaseDesignData.getThemedInteger(context,
                R.attr.ids_banner_titleNormalFontWeight)
        titleTextView.setTypeface(IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight))
    }

    private fun initTitleFontLineSpacing() {
        // Must run after initTitleFontTypeface and initTitleFontTextSize, because the font metrics
        // read below depend on them.
        val lineHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_titleNormalLineHeight)
        val implicitLineheight = titleTextView.paint.fontMetrics.bottom - titleTextView.paint.fontMetrics.top
        // pad each line up to the themed line height
        titleTextView.setLineSpacing((lineHeight - implicitLineheight), 1f)
    }

    private fun getTitleTextColor(type: BannerType): Int {
        val color = titleColor
        // 0 counts as no override. Example: after setTitleColor(0xFFFF0000.toInt()) red is used
        // for every type. After setTitleColor(0) the themed error, warning, info or normal color
        // returns.
        return if (color == 0) {
            getTitleTextColorPerBannerType(type)
        } else {
            color
        }
    }

    private fun getTitleTextColorPerBannerType(type: BannerType): Int {
        // custom uses the normal title color.
        return when (type) {
            BannerType.error -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_titleErrorFontColor
            )
            BannerType.warning -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_titleWarningFontColor
            )
            BannerType.info -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_titleInfoFontColor
            )
            else -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_titleNormalFontColor
            )
        }
    }

    /*****Message Custom Settings******/
    private fun initMessageFontDesignData() {
        // Typeface and size come before line spacing, which measures the resulting font metrics.
        initMessageFontTypeface()
        initMessageFontTextSize()
        initMessageFontLineSpacing()
        mMessageTextView.setTextColor(getMessageTextColor(bannerType))
    }

    private fun initMessageFontTextSize() {
        val textSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_contentNormalFontSize).toFloat()
        mMessageTextView.textSize = Utility.getDPFromPixels(textSize).toFloat()
    }

    private fun initMessageFontTypeface() {
        val fontFamily = IDSBaseDesignData.getThemedString(context, R.attr.ids_banner_contentNormalFont)
        val fontStyle = IDSBaseDesignData.getThemedString(context, R.attr.ids_banner_contentNormalFontStyle)
        val fontWeight = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_banner_contentNormalFontWeight)
        mMessageTextView.setTypeface(IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight))
    }

    private fun initMessageFontLineSpacing() {
        // The arithmetic matches the title's. It must follow the typeface and size steps, since
        // the metrics depend on them.
        val lineHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_contentNormalLineHeight)
        val implicitLineheight = mMessageTextView.paint.fontMetrics.bottom - mMessageTextView.paint.fontMetrics.top
        // pad each line up to the themed line height
        mMessageTextView.setLineSpacing((lineHeight - implicitLineheight), 1f)
    }

    private fun getMessageTextColor(type: BannerType): Int {
        val color = messageColor
        // 0 counts as no override, so the per-type themed message color is used.
        return if (color == 0) {
            getMessageTextColorPerBannerType(type)
        } else {
            color
        }
    }

    private fun getMessageTextColorPerBannerType(type: BannerType): Int {
        return when (type) {
            BannerType.error -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_contentErrorColor
            )
            BannerType.warning -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_contentWarningColor
            )
            BannerType.info -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_contentInfoColor
            )
            else -> IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_banner_contentNormalColor
            )
        }
    }

    /*****Banner Button Custom Settings******/
    private fun initButtonAlignment() {
        // Any value other than exactly "start" aligns the row with Gravity.END. The same string
        // also picks button size and insertion order.
        val buttonAlignment = IDSBaseDesignData.getThemedString(context, R.attr.ids_banner_buttonNormalAlignment)
        mLlButtonGroup.gravity = if (buttonAlignment == "start") Gravity.START else Gravity.END
    }

    /*****Banner Icon Custom Settings******/
    private fun initIconDesignData() {
        // Both layers are required: if either the mark or the background resolves to null, the
        // icon is hidden. Example: custom has no themed drawables, so a custom banner shows an
        // icon only when both URIs are set and load.
        val iconMarkDrawable = getIconMarkDrawable(bannerType)
        val iconBackgroundDrawable = getIconBackgroundDrawable(bannerType)
        if (iconMarkDrawable != null && iconBackgroundDrawable != null) {
            // Themed drawables were mutated when loaded, so tinting them leaves other users of
            // those resources unchanged.
            iconMarkDrawable.setTint(getIconMarkDrawableColor(bannerType))
            iconBackgroundDrawable.setTint(getIconBackgroundDrawableColor(bannerType))
            // The background is layer 0 and is drawn first, with the mark on top.
            val processedIconDrawable = LayerDrawable(arrayOf(iconBackgroundDrawable, iconMarkDrawable))
            initIconImageView(processedIconDrawable)
        } else {
            initNoIcon()
        }
    }

    private fun initIconImageView(iconDrawable: Drawable) {
        mIcon.visibility = View.VISIBLE
        mIcon.setImageDrawable(iconDrawable.mutate())
        // Sizing and spacing are posted, so they run on a later turn of the UI thread's queue
        // rather than during this call. Each icon rebuild posts another runnable.
        mIcon.post(object : Runnable {
            override fun run() {
                initIconLayout()
            }

            private fun initIconLayout() {
                initIconLayoutParameters()
                initIconLayoutSpacingToText()
            }

            private fun initIconLayoutParameters() {
                val layoutParams = mIcon.layoutParams
                // Themed height and width are in pixels. Reassigning the params requests a new
                // layout.
                layoutParams.height =
                        IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_iconNormalHeight)
                layoutParams.width =
                        IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_iconNormalWidth)
                mIcon.layoutParams = layoutParams
            }

            private fun initIconLayoutSpacingToText() {
                val layoutParams = mIcon.layoutParams
                val iconLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                // The gap becomes the icon's right margin.
                val iconGap = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_banner_iconNormalMarginRight)
                iconLayoutParams.rightMargin = iconGap
            }
        })
    }

    private fun initNoIcon() {
        // Resource id 0 clears the image, and GONE removes the icon's space from the layout.
        mIcon.setImageResource(0)
        mIcon.visibility = View.GONE
    }

    private fun getIconMarkDrawable(type: BannerType): Drawable? {
        // A themed resource id of 0 yields no drawable. A non-null iconMarkUri then replaces
        // whatever was found, with null if the URI fails to load.
        val iconDrawableId = getIconMarkDrawableId(type)
        var iconDrawable: Drawable? = null
        if (iconDrawableId != 0) {
            iconDrawable = ContextCompat.getDrawable(context, iconDrawableId)?.mutate()
        }
        if (iconMarkUri != null) {
            iconDrawable = iconMarkUri?.let { resolveIconUri(it) }
        }
        return iconDrawable
    }

    private fun getIconBackgroundDrawable(type: BannerType): Drawable? {
        // Same rules as for the mark: id 0 gives no drawable, and a set iconBackgroundUri always
        // takes precedence.
        val iconDrawableId = getIconBackgroundDrawableId(type)
        var iconDrawable: Drawable? = null
        if (iconDrawableId != 0) {
            iconDrawable = ContextCompat.getDrawable(context, iconDrawableId)?.mutate()
        }
        if (iconBackgroundUri != null) {
            iconDrawable = iconBackgroundUri?.let { resolveIconUri(it) }
        }
        return iconDrawable
    }

    // Only info, warning and error have themed marks. custom returns 0, meaning none.
    private fun getIconMarkDrawableId(type: BannerType): Int {
        return when (type) {
            BannerType.info -> IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_banner_iconInfoMarkDrawable)
            BannerType.warning -> IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_banner_iconWarningMarkDrawable)
            BannerType.error -> IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_banner_iconErrorMarkDrawable)
            else -> 0
        }
    }

    private fun getIconBackgroundDrawableId(type: BannerType): Int {
        return when (type) {
            BannerType.info -> IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_banner_iconInfoBackgroundDrawable)
            BannerType.warning -> IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_banner_iconWarningBackgroundDrawable)
            BannerType.error -> IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_banner_iconErrorBackgroundDrawable)
            else -> 0
        }
    }

    private fun getIconMarkDrawableColor(type: BannerType): Int {
        // 0 counts as no override, so the per-type themed mark color is used.
        val color = iconMarkColor
        return if (color == 0) {
            getIconMarkDrawableColorPerBannerType(type)
        } else {
            color
        }
    }

    private fun getIconBackgroundDrawableColor(type: BannerType): Int {
        // 0 counts as no override, so the per-type themed background color is used.
        val color = iconBackgroundColor
        return if (color == 0) {
            getIconBackgroundDrawableColorPerBannerType(type)
        } else {
            color
        }
    }

    private fun getIconMarkDrawableColorPerBannerType(type: BannerType): Int {
        return when (type) {
            BannerType.info -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconInfoMarkColor)
            BannerType.warning -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconWarningMarkColor)
            BannerType.error -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconErrorMarkColor)
            else -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconNormalMarkColor)
        }
    }

    private fun getIconBackgroundDrawableColorPerBannerType(type: BannerType): Int {
        return when (type) {
            BannerType.info -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconInfoBackgroundColor)
            BannerType.warning -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconWarningBackgroundColor)
            BannerType.error -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconErrorBackgroundColor)
            else -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_banner_iconNormalBackgroundColor)
        }
    }

    // Opens the URI through the content resolver and decodes it, using the URI string as the
    // source name. use closes the stream afterwards. A FileNotFoundException is printed and gives
    // null, which hides the icon.
    private fun resolveIconUri(uri: Uri) : Drawable? {
        var iconDrawable: Drawable? = null
        try {
            iconDrawable = context.contentResolver.openInputStream(uri)
                .use { Drawable.createFromStream(it, uri.toString()) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return iconDrawable
    }

    /*****Banner Custom Xml Interface Hook******/
    private fun initBannerXmlAttributes(attributeSet: AttributeSet?) {
        // Reads the attributes set on the tag or its style. The TypedArray must be recycled after
        // use, which the last step does.
        val attributes: TypedArray = context.theme.obtainStyledAttributes(
                attributeSet, R.styleable.IDSBanner, 0, 0
        )
        // Type is applied last, so its full restyle also colors the title and message set just
        // before it.
        initBannerTitleXmlAttribute(attributes)
        initBannerMessageXmlAttribute(attributes)
        initBannerTypeXmlAttribute(attributes)
        attributes.recycle()
    }

    private fun initBannerTitleXmlAttribute(typedArray: TypedArray) {
        val bannerTitle = typedArray.getString(R.styleable.IDSBanner_bannerTitle)
        bannerTitle?.let { setTitle(it) }
    }

    private fun initBannerMessageXmlAttribute(typedArray: TypedArray) {
        val bannerMessage = typedArray.getString(R.styleable.IDSBanner_bannerMessage)
        bannerMessage?.let { setMessage(it) }
    }

    private fun initBannerTypeXmlAttribute(typedArray: TypedArray) {
        // The attribute's integer indexes BannerType.values(), so the enum order must match the
        // attribute's values. An absent attribute reads as 0, the first constant.
        val bannerTypeInt = typedArray.getInt(R.styleable.IDSBanner_bannerType, 0)
        val bannerType = BannerType.values()[bannerTypeInt]
        setType(bannerType)
    }

    // Declaration order matters, because XML attribute values are used as indexes into it.
    enum class BannerType {
        error,
        warning,
        info,
        custom
    }
}
