/*
 * Builds the body of a modal dialog: a padded frame holding a NestedScrollView whose inner layout
 * shows either a themed TextView or an inflated custom layout, plus a dissolve view that is
 * visible while more content lies below the visible area. Most setters only store values, and
 * apply() later pushes them into the views in a fixed order: custom layout, text, alignment,
 * dissolve listeners, then hiding the section if it ended up empty. Spacing and text styling come
 * from theme attributes read through the IDSBaseDesignData helpers. The inset and padding-type
 * setters act at once and interact, so their call order matters.
 */
package com.intuit.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.NestedScrollView

import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedColor
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedDimension
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedInteger
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedString
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedTypeface
import com.intuit.uicomponents.Utility.getDPFromPixels
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface

open class IDSModalDialogContentView : FrameLayout, IDSModalDialogInterface {

    /**
     * All four are assigned in init() from the inflated layout during construction, so they are
     * set before any other member can run.
     */
    private lateinit var mContentLayout: FrameLayout
    private lateinit var mContentDefaultLayout: FrameLayout
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mDissolveView: View

    /**
     * Cleared by updateContentCustomView, so a custom layout takes precedence over text.
     */
    private var mContentText: CharSequence? = null
    private var mContentTextView: TextView? = null
    /**
     * Zero means no custom layout; only positive ids are inflated.
     */
    private var mContentCustomViewId: Int = 0
    /**
     * Null means the alignment is read from the theme when apply() runs.
     */
    private var mContentTextAlignment: IDSModalDialogInterface.ContentTextAlignment? = null
    /**
     * Used as the horizontal padding of mContentLayout and, depending on the padding type, as its
     * top and/or bottom padding.
     */
    private var mBackgroundInset = 0
    private var mContentLayoutPaddingType: IDSModalDialogInterface.ContentLayoutPaddingType =
        IDSModalDialogInterface.ContentLayoutPaddingType.NONE

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        init(context)
    }

    /**
     * Custom view goes first because it clears the text, alignment needs the TextView created by
     * updateContentText, and the emptiness check must come after both have filled the default
     * layout.
     */
    override fun apply(dialog: AppCompatDialog) {
        updateContentCustomView()
        updateContentText()
        updateContentTextAlignment()
        updateDissolveView()
        hideIfEmpty()
    }

    /**
     * Only ever sets GONE; nothing here sets the section back to VISIBLE.
     */
    private fun hideIfEmpty() {
        if (hasNoContents()) {
            mContentLayout.visibility = View.GONE
        }
    }

    /**
     * Calling this resets top and bottom padding to 0, so call it before
     * setContentLayoutPaddingType, or the vertical padding set there is lost.
     */
    fun setBackgroundInset(inset: Int) {
        this.mBackgroundInset = inset
        initContentLayoutInsetDD()
    }

    /**
     * Stored only; the TextView is built in apply().
     */
    fun setContentText(text: CharSequence?) {
        mContentText = text
    }

    fun setContentText(textId: Int) {
        mContentText = context.getText(textId)
    }

    fun setContentTextAlignment(alignment: IDSModalDialogInterface.ContentTextAlignment) {
        mContentTextAlignment = alignment
    }

    /**
     * Takes effect in apply() and replaces any content text.
     */
    fun setContentCustomView(layoutResID: Int) {
        mContentCustomViewId = layoutResID
    }

    /**
     * Uses the current mBackgroundInset immediately, so the inset must already be set.
     */
    fun setContentLayoutPaddingType(paddingType: IDSModalDialogInterface.ContentLayoutPaddingType) {
        mContentLayoutPaddingType = paddingType
        updateContentLayoutPadding()
    }

    /**
     * Meaningful only after apply() has populated the default layout.
     */
    fun hasNoContents(): Boolean {
        return mContentDefaultLayout.childCount == 0
    }

    private fun init(context: Context) {
        // Passing this as root attaches the inflated layout to this view, so the lookups below
        // search this view's children.
        val view = inflate(context, R.layout.ids_modal_dialog_content_view, this)
        mContentLayout = view.findViewById(R.id.modalDialogContentLayout)
        mContentDefaultLayout = view.findViewById(R.id.modalDialogContentDefaultLayout)
        mScrollView = view.findViewById(R.id.modalDialogContentNestedScrollView)
        mDissolveView = view.findViewById(R.id.modalDialogContentDissolveView)
        // Runs while mBackgroundInset is still 0, so the content layout starts with no padding.
        initModalDialogContentDD()
    }

    private fun initModalDialogContentDD() {
        initContentLayoutInsetDD()
        initContentSectionSpacingDD()
    }

    private fun initContentLayoutInsetDD() {
        mContentLayout.setPadding(mBackgroundInset, 0, mBackgroundInset, 0)
    }

    private fun initContentSectionSpacingDD() {
        val normalLeft =
            getThemedDimension(context, R.attr.ids_modalDialog_contentSectionNormalSpacingLeft)
        val normalRight =
            getThemedDimension(context, R.attr.ids_modalDialog_contentSectionNormalSpacingRight)
        val normalTop =
            getThemedDimension(context, R.attr.ids_modalDialog_contentSectionNormalSpacingTop)
        val normalBottom =
            getThemedDimension(context, R.attr.ids_modalDialog_contentSectionNormalSpacingBottom)

        // Vertical spacing becomes scroll view margins; horizontal spacing becomes padding inside
        // it, and the dissolve view gets the same side and bottom values so it lines up with the
        // bottom edge of the scroll area.
        setScrollViewParameters(normalTop, normalBottom, normalLeft, normalRight)
        setDissolveViewParameters(normalLeft, normalRight, normalBottom)
    }

    private fun setDissolveViewParameters(marginStart: Int, marginEnd: Int, marginBottom: Int) {
        // The cast throws if the layout's params are not margin params; params are changed in
        // place before the first layout pass.
        val params = mDissolveView.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = marginStart
        params.marginEnd = marginEnd
        params.bottomMargin = marginBottom
    }

    private fun setScrollViewParameters(marginTop: Int, marginBottom: Int, marginStart: Int, marginEnd: Int) {
        val params = mScrollView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = marginTop
        params.bottomMargin = marginBottom
        mScrollView.setPadding(marginStart, 0, marginEnd, 0)
    }

    private fun updateDissolveView() {
        // The layout listener sets the initial visibility; the scroll listener updates it as the
        // user scrolls.
        setDissolveGlobalLayoutVisibility()
        setDissolveScrollChangeVisibility()
    }

    private fun setDissolveScrollChangeVisibility() {
        mScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int,
                                        oldScrollX: Int, oldScrollY: Int) {
                // Diff is the content height still hidden below the viewport: a child bottom of
                // 900, height 400 and scrollY 500 gives 0, so the view hides; scrollY 300 gives
                // 200, so it shows.
                val childAt = v.getChildAt(v.childCount - 1)
                val diff = childAt.bottom - (v.height + scrollY)
                setDissolveVisible(diff != 0) // Show/Hide the dissolve view
            }
        })
    }

    private fun setDissolveVisible(visible: Boolean) {
        if (visible) {
            mDissolveView.visibility = VISIBLE
        } else {
            mDissolveView.visibility = GONE
        }
    }

    private fun setDissolveGlobalLayoutVisibility() {
        val viewTreeObserver = mScrollView.viewTreeObserver
        // The listener stays attached through layouts where the scroll view has zero height, so
        // visibility is re-evaluated until a real height exists.
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                setDissolveVisible(canScroll())
                if (mScrollView.height != 0) {
                    mScrollView.viewTreeObserver?.removeOnGlobalLayoutListener(this) // Remove listener once the scroll view has a height
                }
            }
        })
    }

    /**
     * This function is for scrollable content with fixed height
     */
    private fun canScroll(): Boolean {
        // Example: child height 600 with no margins against a 500 px scroll view with no padding
        // gives 500 < 600, so it is scrollable.
        val child = mScrollView.getChildAt(0)
        val childParams = child.layoutParams as FrameLayout.LayoutParams
        val hTotalChild = child.height + childParams.topMargin + childParams.bottomMargin
        val hScrollView = mScrollView.height - mScrollView.paddingTop - mScrollView.paddingBottom
        // nested scrollview content is scrollable only when it's larger than scrollview
        return hScrollView < hTotalChild
    }

    /**
     * Replaces any existing children; skipped whenever a custom layout was applied, since that
     * nulls the text.
     */
    private fun updateContentText() {
        if (mContentText != null) {
            mContentDefaultLayout.removeAllViews()
            mContentTextView = createContentTextView()
            mContentTextView?.text = mContentText
            mContentDefaultLayout.addView(mContentTextView)
        }
    }

    private fun createContentTextView(): TextView {
        val textView = TextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // A fixed id lets other code find the generated text view.
        textView.id = R.id.ids_modalDialogContentDefaultTextView
        // Typeface and size must be set before line spacing, which reads the paint's font metrics.
        setTextViewTypeface(textView)
        setTextViewFontSize(textView)
        setTextViewLineSpacing(textView)
        setTextViewColor(textView)
        return textView
    }

    private fun setTextViewColor(contentTextView: TextView) {
        contentTextView.setTextColor(getThemedColor(context,
            R.attr.ids_modalDialog_contentSectionNormalColor))
    }

    private fun setTextViewTypeface(contentTextView: TextView) {
        // Family, style and weight from the theme are combined into one typeface.
        val fontFamily = getThemedString(context, R.attr.ids_modalDialog_contentSectionNormalFont)
        val fontStyle =
            getThemedString(context, R.attr.ids_modalDialog_contentSectionNormalFontStyle)
        val fontWeight =
            getThemedInteger(context, R.attr.ids_modalDialog_contentSectionNormalFontWeight)
        contentTextView.typeface = getThemedTypeface(context, fontFamily, fontStyle, fontWeight)
    }

    private fun setTextViewFontSize(contentTextView: TextView) {
        val fontSizePx: Float =
            getThemedDimension(context, R.attr.ids_modalDialog_contentSectionNormalFontSize).toFloat()
        // The TextView textSize setter treats its value as sp, so the theme dimension is passed
        // through getDPFromPixels first.
        contentTextView.textSize = getDPFromPixels(fontSizePx).toFloat()
    }

    private fun setTextViewLineSpacing(contentTextView: TextView) {
        val lineHeightPx: Int =
            getThemedDimension(context, R.attr.ids_modalDialog_contentSectionNormalLineHeight)
        // Extra spacing is the target line height minus the font's natural height: a 24 px line
        // with metrics spanning 19 px adds 5 px.
        val paddingAdd =
            lineHeightPx - (contentTextView.paint.fontMetrics.bottom -
                    contentTextView.paint.fontMetrics.top)
        contentTextView.setLineSpacing(paddingAdd, 1.0f)
    }

    private fun updateContentTextAlignment() {
        if (mContentTextView != null) {
            // The theme default is used only when no alignment was set explicitly.
            if (mContentTextAlignment == null) {
                setContentTextAlignment()
            }
            setContextTextGravity()
        }
    }

    private fun setContentTextAlignment() {
        // Only the exact string "left" yields LEFT; any other value gives CENTER.
        mContentTextAlignment = if (getThemedString(context,
                R.attr.ids_modalDialog_contentSectionNormalAlignment) == "left") {
            IDSModalDialogInterface.ContentTextAlignment.LEFT
        } else {
            IDSModalDialogInterface.ContentTextAlignment.CENTER
        }
    }

    private fun setContextTextGravity() {
        if (mContentTextAlignment == IDSModalDialogInterface.ContentTextAlignment.LEFT) {
            mContentTextView?.gravity = Gravity.START
        } else {
            mContentTextView?.gravity = Gravity.CENTER
        }
    }

    private fun updateContentCustomView() {
        // Zero or negative ids leave the content untouched.
        if (mContentCustomViewId > 0) {
            mContentDefaultLayout.removeAllViews()
            mContentText = null
            mContentTextView = null
            // Inflated straight into the default layout, so hasNoContents() counts the custom
            // layout's root as content.
            inflate(context, mContentCustomViewId, mContentDefaultLayout)
        }
    }

    private fun updateContentLayoutPadding() {
        // Starts from the current padding so sides the padding type does not name keep their
        // value: with inset 12 and TOP, top becomes 12 and bottom stays.
        var top = mContentLayout.paddingTop
        var bottom = mContentLayout.paddingBottom
        when (mContentLayoutPaddingType) {
            IDSModalDialogInterface.ContentLayoutPaddingType.TOP_BOTTOM -> {
                top = mBackgroundInset
                bottom = top
            }
            IDSModalDialogInterface.ContentLayoutPaddingType.TOP -> {
                top = mBackgroundInset
            }
            IDSModalDialogInterface.ContentLayoutPaddingType.BOTTOM -> {
                bottom = mBackgroundInset
            }
            else -> {
            }
        }
        // Start and end padding keep the inset applied by initContentLayoutInsetDD.
        mContentLayout.setPadding(mContentLayout.paddingStart, top, mContentLayout.paddingEnd, bottom)
    }
}
