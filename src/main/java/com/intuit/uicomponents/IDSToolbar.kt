/*
 * Extends the support Toolbar with its own title TextView and logo ImageView, and styles the bar,
 * its title, navigation icon and menu icons from theme attributes read through IDSBaseDesignData.
 * Construction adds the two extra children, then applies container, title and navigation styling;
 * the container part is deferred until the first global layout. The overridden setters call the
 * superclass first and then rerun the matching styling step, because the toolbar's own title view
 * and icon drawables are only in place after those calls. The setCustomTitle and setCustomLogo
 * overloads set content, then layout params whose gravity comes from an explicit ContentAlignment
 * or from a themed alignment string, then apply ids and styling.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/**
 * When inflated from XML without a style attribute, defStyleAttr falls back to
 * R.attr.toolbarStyle, so the theme's toolbar style still applies.
 */
class IDSToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Turned into gravity by getContentGravity: LEFT and RIGHT are vertically centred at the start
     * or end, and CENTER centres on both axes.
     */
    enum class ContentAlignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * Both keys are passed to getLayoutParams(String) to choose which themed alignment attribute
     * is read; any other string yields no alignment and therefore centre gravity.
     */
    companion object {
        const val logoNormalAlignment = "logoNormalAlignment"
        const val titleTextNormalAlignment = "titleTextNormalAlignment"
    }

    val customLogoImageView: ImageView = ImageView(context)
    val customTitleTextView: TextView = TextView(context)

    init {
        // The title view is added before the logo view. The child-order search for the toolbar's
        // own title view skips it.
        this.addView(customTitleTextView)
        this.addView(customLogoImageView)

        // Runs after both children are added, so the navigation step styles an icon that is
        // already present, and skips it otherwise.
        initToolbarDesignData()
    }

    override fun setNavigationIcon(icon: Drawable?) {
        super.setNavigationIcon(icon)
        // The superclass swaps in a new drawable, so the tint and inset must be reapplied each
        // time.
        initNavigationIconDD()
    }

    override fun setNavigationIcon(resId: Int) {
        super.setNavigationIcon(resId)
        initNavigationIconDD()
    }

    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        // Tints every item in the menu after inflation, including items left from earlier
        // inflations.
        initRightActionDD()
    }

    override fun setTitle(resId: Int) {
        // The superclass creates the toolbar's own title view when a title is first set, so
        // styling it here lets the child search find it.
        super.setTitle(resId)
        initTitleDesignData()
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        initTitleDesignData()
    }

    fun setCustomTitle(titleResId: Int) {
        customTitleTextView.setText(titleResId)
        // Gravity comes from the theme's title alignment; the toolbar positions this child within
        // its content area using that gravity.
        customTitleTextView.layoutParams = getLayoutParams(titleTextNormalAlignment)
        initCustomTitleViewDD()
    }

    fun setCustomTitle(title: CharSequence) {
        customTitleTextView.text = title
        customTitleTextView.layoutParams = getLayoutParams(titleTextNormalAlignment)
        initCustomTitleViewDD()
    }

    /**
     * The explicit alignment replaces the themed one for this view only.
     */
    fun setCustomTitle(titleResId: Int, alignment: ContentAlignment) {
        customTitleTextView.setText(titleResId)
        customTitleTextView.layoutParams = getLayoutParams(alignment)
        initCustomTitleViewDD()
    }

    fun setCustomTitle(title: CharSequence, alignment: ContentAlignment) {
        customTitleTextView.text = title
        customTitleTextView.layoutParams = getLayoutParams(alignment)
        initCustomTitleViewDD()
    }

    fun setCustomLogo(logoResId: Int) {
        customLogoImageView.setImageResource(logoResId)
        customLogoImageView.layoutParams = getLayoutParams(logoNormalAlignment)
        initCustomLogoImageViewDD()
    }

    fun setCustomLogo(drawable: Drawable) {
        customLogoImageView.setImageDrawable(drawable)
        customLogoImageView.layoutParams = getLayoutParams(logoNormalAlignment)
        initCustomLogoImageViewDD()
    }

    fun setCustomLogo(logoResId: Int, alignment: ContentAlignment) {
        customLogoImageView.setImageResource(logoResId)
        customLogoImageView.layoutParams = getLayoutParams(alignment)
        initCustomLogoImageViewDD()
    }

    /**
     * A null drawable clears the logo but still updates its layout params and styling.
     */
    fun setCustomLogo(drawable: Drawable?, alignment: ContentAlignment) {
        customLogoImageView.setImageDrawable(drawable)
        customLogoImageView.layoutParams = getLayoutParams(alignment)
        initCustomLogoImageViewDD()
    }

    private fun initToolbarDesignData() {
        initContainerDD()
        initTitleDesignData()
        initNavigationIconDD()
    }

    // Applies the container styling once, after the first layout pass.
    private fun initContainerDD() {
        // The listener removes itself before doing anything else, so the styling runs once even
        // though global layout fires repeatedly.
        this.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@IDSToolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                this@IDSToolbar.setBackgroundColor(
                    IDSBaseDesignData.getThemedColor(
                        this@IDSToolbar.context,
                        R.attr.ids_toolbar_containerNormalBackgroundColor
                    )
                )

                this@IDSToolbar.setElevation(
                    IDSBaseDesignData.getThemedDimension(
                        this@IDSToolbar.context,
                        R.attr.ids_toolbar_containerNormalElevation
                    ).toFloat()
                )

                // This changes the existing layout params object in place; it needs a parent to
                // have given the toolbar params, which is true by the time layout has happened.
                this@IDSToolbar.layoutParams.height = IDSBaseDesignData.getThemedDimension(
                    this@IDSToolbar.context,
                    R.attr.ids_toolbar_containerNormalHeight
                )
            }

        })
    }

    private fun initTitleDesignData() {
        setTitleTextColor(
            IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_toolbar_titleTextNormalColor
            )
        )
        // The title colour set just above is set again by setColor inside the typography step,
        // from the same attribute.
        updateChildTextViewDesignData()
    }

    private fun updateChildTextViewDesignData() {
        // Styles only the first TextView child other than the custom title view and stops, so the
        // match is the toolbar's own title view.
        for (i in 0 until this.childCount) {
            val view = this.getChildAt(i)
            // The identity comparison keeps the custom title from counting as the match.
            if (view is TextView && view !== customTitleTextView) {
                updateTypographyDesignData(view)
                break
            }
        }
    }

    private fun initCustomTitleViewDD() {
        // Reassigned on every call with the same id, so repeated setCustomTitle calls are
        // harmless.
        customTitleTextView.id = R.id.ids_toolbarTitleTextView
        updateTypographyDesignData(customTitleTextView)
    }

    /**
     * Order matters: setLineSpacing reads the paint's font metrics, which depend on the typeface
     * and text size set just before it.
     */
    private fun updateTypographyDesignData(textView: TextView) {
        setTypeface(textView)
        setTextSize(textView)
        setLineSpacing(textView)
        setColor(textView)
    }

    private fun setTypeface(textView: TextView) {
        val titleFontFamily = IDSBaseDesignData.getThemedString(context,
            R.attr.ids_toolbar_titleTextNormalFont)
        val titleFontStyle = IDSBaseDesignData.getThemedString(context,
            R.attr.ids_toolbar_titleTextNormalFontStyle)
        val titleFontWeight = IDSBaseDesignData.getThemedInteger(context,
            R.attr.ids_toolbar_titleTextNormalFontWeight)
        val typeface = IDSBaseDesignData.getThemedTypeface(
            context,
            titleFontFamily,
            titleFontStyle,
            titleFontWeight)
        textView.typeface = typeface
    }

    private fun setTextSize(textView: TextView) {
        val titleTextSize = IDSBaseDesignData.getThemedDimension(context,
            R.attr.ids_toolbar_titleTextNormalFontSize).toFloat()
        // The themed size is in pixels and is converted by Utility.getDPFromPixels; setTextSize
        // with a bare float treats the value as sp.
        textView.setTextSize(Utility.getDPFromPixels(titleTextSize).toFloat())
    }

    private fun setColor(textView: TextView) {
        textView.setTextColor(
            IDSBaseDesignData.getThemedColor(context,
            R.attr.ids_toolbar_titleTextNormalColor)
        )
    }

    private fun setLineSpacing(textView: TextView) {
        val titleLineHeight = IDSBaseDesignData.getThemedDimension(context,
            R.attr.ids_toolbar_titleTextNormalLineHeight)
        // Extra spacing is the themed line height minus the font's natural height. For example, a
        // 24 px line height with top -20 and bottom 6 gives 24 - 26 = -2, so lines are pulled
        // together by 2 px.
        val extra = titleLineHeight - (textView.paint.fontMetrics.bottom - textView.paint.fontMetrics.top)
        // A multiplier of 1 leaves the natural height unscaled, so only the additive extra adjusts
        // it.
        textView.setLineSpacing(extra, 1f)
    }

    private fun initCustomLogoImageViewDD() {
        customLogoImageView.id = R.id.ids_toolbarLogoImageView
        customLogoImageView.isFocusable = true
        // Both caps take effect only where the ImageView adjusts its bounds to the image;
        // otherwise they are stored but unused.
        customLogoImageView.setMaxWidth(
            IDSBaseDesignData.getThemedDimension(context,
            R.attr.ids_toolbar_logoNormalMaxWidth)
        )
        customLogoImageView.setMaxHeight(
            IDSBaseDesignData.getThemedDimension(context,
            R.attr.ids_toolbar_logoNormalMaxHeight)
        )
    }

    private fun initRightActionDD() {
        val menu = menu
        val menuItemsCount = menu.size()
        for (i in 0 until menuItemsCount) {
            val menuItem = menu.getItem(i)
            val iconDrawable = menuItem.icon
            // SRC_IN keeps each icon's shape and alpha but replaces its colours with the themed
            // colour; items without an icon are skipped.
            iconDrawable?.setColorFilter(
                IDSBaseDesignData.getThemedColor(context,
                R.attr.ids_toolbar_rightActionIconNormalColor),
                PorterDuff.Mode.SRC_IN)
        }
    }

    private fun initNavigationIconDD() {
        val navigationIconColor = IDSBaseDesignData.getThemedColor(context,
            R.attr.ids_toolbar_navigationIconNormalColor)

        navigationIcon?.let {
            it.setColorFilter(
                navigationIconColor,
                PorterDuff.Mode.SRC_IN
            )

            // The inset between navigation icon and title is changed only when an icon exists, so
            // a toolbar without one keeps its default inset.
            contentInsetStartWithNavigation = IDSBaseDesignData.getThemedDimension(context,
                R.attr.ids_toolbar_navigationIconNormalMarginRight)
        }
    }

    /**
     * Explicit-alignment overload; both overloads produce wrap-content params that differ only in
     * gravity.
     */
    private fun getLayoutParams(alignment: ContentAlignment): LayoutParams {
        val contentGravity = getContentGravity(alignment)
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, contentGravity)
    }

    private fun getLayoutParams(contentType: String): LayoutParams {
        val contentGravity = getContentGravityFromDesignData(contentType)
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, contentGravity)
    }

    private fun getContentGravity(alignment: ContentAlignment): Int {
        return when (alignment) {
            ContentAlignment.LEFT -> Gravity.START or Gravity.CENTER_VERTICAL
            ContentAlignment.RIGHT -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER
        }
    }

    private fun getContentGravityFromDesignData(contentType: String): Int {
        val alignmentDD = getAlignmentDesignData(contentType)
        return getGravity(alignmentDD)

    }

    /**
     * Only the two companion keys are recognised; anything else returns an empty string, which
     * getGravity turns into centre gravity.
     */
    private fun getAlignmentDesignData(contentType: String): String {
        if (contentType == logoNormalAlignment) {
            return IDSBaseDesignData.getThemedString(context,
                R.attr.ids_toolbar_logoNormalAlignment)
        }

        if (contentType == titleTextNormalAlignment) {
            return IDSBaseDesignData.getThemedString(context,
                R.attr.ids_toolbar_titleTextNormalAlignment)
        }

        return ""
    }

    /**
     * Matching is exact and case-sensitive: "left" and "right" map to start or end, while
     * "center", "Left" or an empty string all fall through to Gravity.CENTER.
     */
    private fun getGravity(alignmentDD: String): Int {
        return when (alignmentDD) {
            "left" -> Gravity.START or Gravity.CENTER_VERTICAL
            "right" -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER
        }
    }
}
