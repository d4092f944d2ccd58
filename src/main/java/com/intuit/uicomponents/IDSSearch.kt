/*
 * Restyles the AppCompat search widget from theme attributes read through IDSBaseDesignData, and
 * swaps its start icon between a magnifier and a back arrow as the query field gains or loses
 * focus. Construction wraps the context in a theme, attaches an internal focus listener to the
 * query field, then runs initSearchViews to style the border, hint label, input text, default hint
 * and start icon. setIconifiedByDefault reruns that chain so the border and icon follow the mode.
 * A caller's focus listener is stored rather than attached, and the internal listener forwards
 * each focus change to it. onMeasure swaps in a themed height and a percentage width.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.core.widget.ImageViewCompat
import java.lang.reflect.Method
import kotlin.math.min

class IDSSearch : SearchView {
    

    private lateinit var mMagView: ImageView
    /**
     * Compared by reference in isSearchIcon, so it has to be the same instance set on the icon;
     * each initializeStartIcon run replaces it.
     */
    private lateinit var mMagDrawable: Drawable
    private lateinit var mBackArrow: Drawable
    /**
     * Set through setOnQueryTextFocusChangeListener and cleared on detach, so a caller must set it
     * again after the view is reattached.
     */
    private var mIDSSearchFocusChangeListener: OnFocusChangeListener? = null

    /**
     * When iconified by default, rebuilds the hint as a SpannableStringBuilder and sets it on the
     * query field through reflection; otherwise it shows the start icon with the back arrow while
     * focused and the magnifier while not.
     */
    private val mFocusChangeListener =
        OnFocusChangeListener { v, hasFocus ->
            if (isIconfiedByDefault) {
                val queryText: View = v.findViewById(R.id.search_src_text)
                val ssbHint = SpannableStringBuilder(queryHint)
                try {
                    val searchAutoCompleteClass = Class.forName("android.widget.SearchView\$SearchAutoComplete")
                    val setHintString: Method = searchAutoCompleteClass.getMethod("setHint", CharSequence::class.java)
                    setHintString.invoke(queryText, ssbHint)
                } catch (e: Exception) {
                    // A reflection failure is only printed, so the caller's listener below is
                    // still notified.
                    e.printStackTrace()
                }
            } else {
                mMagView.visibility = View.VISIBLE
                mMagView.setImageDrawable(if (hasFocus) mBackArrow else mMagDrawable)
            }
            // Called last, so the caller sees the icon already updated for the new focus state.
            mIDSSearchFocusChangeListener?.onFocusChange(v, hasFocus)
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.searchViewStyle)
    /**
     * The theme wrapper applies idsSearchEditText to the views that the SearchView superclass
     * builds. The listener is attached before initSearchViews, so later reruns only restyle and
     * never re-attach it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ContextThemeWrapper(context, R.style.idsSearchEditText), attrs, defStyleAttr) {
        // Layout previews get a non-iconified field with black icons instead of themed colors.
        if (isInEditMode) {
            setIconifiedByDefault(false)
            setIconColors(Color.BLACK)
        }
        initFocusChangeListener()
        initSearchViews()
    }

   /**
    * True when the start icon currently shows the magnifier instance, for example when the field
    * is unfocused in non-iconified mode.
    */
   val isSearchIcon: Boolean
        get() {
            val magView = findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
            return magView.drawable === mMagDrawable
        }
    
    /**
     * super is not called, so the internal listener stays on the query field and forwards to this
     * one instead of being replaced.
     */
    override fun setOnQueryTextFocusChangeListener(listener: OnFocusChangeListener) {
        mIDSSearchFocusChangeListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mIDSSearchFocusChangeListener = null
    }

    /**
     * Reruns all styling because the border stroke and the start icon both depend on the iconified
     * mode.
     */
    override fun setIconifiedByDefault(iconified: Boolean) {
        super.setIconifiedByDefault(iconified)
        initSearchViews()
    }

    /**
     * The original measure modes are kept and only the sizes change; a themed height of zero or
     * less falls back to the height from the parent's spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val width = getWidth(widthMeasureSpec, widthMode)
        val themedDimension = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_search_fieldNormalHeight)
        val height = if (themedDimension <= 0) MeasureSpec.getSize(heightMeasureSpec) else themedDimension.toInt()
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode))
    }

    /**
     * Example: spec width 1000 and percent 80 give 800. With percent 120, AT_MOST caps the result
     * at 1000, while the other modes return 1200.
     */
    private fun getWidth(widthMeasureSpec: Int, widthMode: Int): Int {
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val themedPercent = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_search_fieldNormalWidthPercent)
        val widthUsingPercent = (specWidth.toFloat() * (themedPercent.toFloat() / 100)).toInt()
        return if (widthMode == MeasureSpec.AT_MOST) {
            min(widthUsingPercent, specWidth)
        } else widthUsingPercent
    }

    /**
     * initField tints the icons before initializeStartIcon reloads the drawables; any drawable
     * later put on the mag icon is still tinted by that ImageView tint list.
     */
    private fun initSearchViews() {
        initField()
        initLabel()
        initInputText()
        initQueryHint()
        initializeStartIcon()
    }

    private fun initFocusChangeListener() {
        val queryText = findViewById<View>(androidx.appcompat.R.id.search_src_text)
        queryText.onFocusChangeListener = mFocusChangeListener
    }

    /**
     * Only fills a missing hint, so a hint set by the app survives reruns of initSearchViews.
     */
    private fun initQueryHint() {
        if (queryHint == null) {
            queryHint = resources.getString(R.string.ids_search_hint)
        }
    }

    /**
     * In iconified-by-default mode the icon's drawable is left as it is. Clicking the icon clears
     * focus, and the focus listener then switches it back to the magnifier.
     */
    private fun initializeStartIcon() {
        mMagView = findViewById(androidx.appcompat.R.id.search_mag_icon)
        mBackArrow = resources.getDrawable(R.drawable.ids_back, context.theme)
        mMagDrawable = resources.getDrawable(R.drawable.ids_search, context.theme)
        if (!isIconfiedByDefault) {
            val hasFocus = findViewById<View>(androidx.appcompat.R.id.search_src_text).hasFocus()
            mMagView.setImageDrawable(if (hasFocus) mBackArrow else mMagDrawable)
        }
        mMagView.setOnClickListener(View.OnClickListener { clearFocus() })
    }

    private fun initField() {
        setIconColors(IDSBaseDesignData.getThemedColor(context, R.attr.ids_search_fieldNormalColor))
        setBackgroundColor(
            IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_search_fieldNormalBackground
            )
        )
        val searchBar = findViewById<View>(androidx.appcompat.R.id.search_bar)
        val borderColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_search_fieldBorderColor)
        searchBar.background = getBorderWithRadiusAndStroke(borderColor)
    }

    /**
     * The themed stroke width is converted to dp and back to pixels through Utility. Iconified
     * mode gets a zero-width stroke with color 0, so no border shows.
     */
    private fun getBorderWithRadiusAndStroke(borderColor: Int): GradientDrawable {
        val drawable = GradientDrawable()
        val radius = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_search_fieldNormalRadius
        ).toInt()
        drawable.cornerRadius = radius.toFloat()
        val strokeInDp = Utility.getDPFromPixels(
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_search_fieldBorderStroke).toFloat()
        )
        if (isIconfiedByDefault) {
            drawable.setStroke(Utility.getPixelsFromDP(0f), 0)
        } else drawable.setStroke(Utility.getPixelsFromDP(strokeInDp.toFloat()), borderColor)
        return drawable
    }

    private fun initInputText() {
        val searchEditText = findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        disableInputUnderline()
        initTextColor(searchEditText)
        initInputTextSize(searchEditText)
        initInputLineSpacing(searchEditText)
        initInputTypeface(searchEditText)
    }

    private fun initTextColor(searchEditText: EditText) {
        searchEditText.setTextColor(
            IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_search_inputTextDefaultColor
            )
        )
    }

    /**
     * search_plate carries the default underline, and a transparent background removes it.
     */
    private fun disableInputUnderline() {
        val underlineView = findViewById<View>(androidx.appcompat.R.id.search_plate)
        underlineView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * EditText.textSize is set in sp units, so the themed pixel value is first converted through
     * Utility.getDPFromPixels.
     */
    private fun initInputTextSize(searchEditText: EditText) {
        val fontSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_search_inputTextDefaultFontSize).toFloat()
        if (fontSize > -1) {
            searchEditText.textSize = Utility.getDPFromPixels(fontSize).toFloat()
        }
    }

    /**
     * Extra spacing is the target line height minus the paint's natural height (bottom minus top),
     * so each line ends near the target. Example: target 24 and metrics top -20, bottom 5 give a
     * natural 25, so 1 is subtracted. The metrics come from the paint after initInputTextSize,
     * since initInputText calls it first.
     */
    private fun initInputLineSpacing(searchEditText: EditText) {
        val inputLineHeight = IDSBaseDesignData.getThemedDimension(context,
            R.attr.ids_search_inputTextDefaultLineHeight
        )
        val spacingDifference = searchEditText.paint.fontMetrics.bottom - searchEditText.paint.fontMetrics.top
        if (inputLineHeight.toFloat() > -1) {
            searchEditText.setLineSpacing(inputLineHeight - spacingDifference, 1f)
        }
    }

    private fun initInputTypeface(searchEditText: EditText) {
        val font = IDSBaseDesignData.getThemedString(context, R.attr.ids_search_inputTextDefaultFont)
        val style = IDSBaseDesignData.getThemedString(context, R.attr.ids_search_inputTextDefaultFontStyle)
        val weight = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_search_inputTextDefaultFontWeight)
        searchEditText.typeface = IDSBaseDesignData.getThemedTypeface(context, font, style, weight)
    }

    private fun initLabel() {
        val searchAutoComplete = getSearchLabel()
        searchAutoComplete.setHintTextColor(
            IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_search_labelTextDefaultColor
            )
        )
        initLabelTextSize(searchAutoComplete)
        initLabelLineSpacing(searchAutoComplete)
        initLabelTypeface(searchAutoComplete)
    }

    /**
     * Walks fixed child positions in the AppCompat search layout; any other structure makes a cast
     * throw ClassCastException.
     */
    private fun getSearchLabel(): SearchView.SearchAutoComplete {
        return (((getChildAt(0) as LinearLayout).getChildAt(2) as LinearLayout).getChildAt(
            1
        ) as LinearLayout).getChildAt(0) as SearchView.SearchAutoComplete
    }

    private fun initLabelTextSize(searchAutoComplete: SearchView.SearchAutoComplete) {
        val textSize = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_search_labelTextDefaultFontSize
        ).toFloat() / 1
        // Unlike the input text, which applies any size above -1, the label size applies only when
        // it is greater than 1.
        if (textSize > 1) {
            searchAutoComplete.textSize = Utility.getDPFromPixels(textSize).toFloat()
        }
    }

    /**
     * Same adjustment as initInputLineSpacing: the target label height minus the natural height
     * from the font metrics.
     */
    private fun initLabelLineSpacing(searchAutoComplete: SearchView.SearchAutoComplete) {
        val labelLineHeight = IDSBaseDesignData.getThemedDimension(context,
            R.attr.ids_search_labelTextDefaultLineHeight
        )
        val spacingDifference = searchAutoComplete.paint.fontMetrics.bottom - searchAutoComplete.paint.fontMetrics.top
        if (labelLineHeight.toFloat() > -1) {
            searchAutoComplete.setLineSpacing(labelLineHeight.toFloat() - spacingDifference, 1f)
        }
    }

    private fun initLabelTypeface(searchAutoComplete: SearchView.SearchAutoComplete) {
        val font = IDSBaseDesignData.getThemedString(context, R.attr.ids_search_labelTextDefaultFont)
        val style = IDSBaseDesignData.getThemedString(context, R.attr.ids_search_labelTextDefaultFontStyle)
        val weight = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_search_labelTextDefaultFontWeight)
        searchAutoComplete.typeface = IDSBaseDesignData.getThemedTypeface(context, font, style, weight)
    }

    /**
     * All four icons get one tint, and ColorStateList.valueOf uses that color for every state.
     */
    private fun setIconColors(color: Int) {
        setIconColor(findViewById(androidx.appcompat.R.id.search_button), color)
        setIconColor(findViewById(androidx.appcompat.R.id.search_close_btn), color)
        setIconColor(findViewById(androidx.appcompat.R.id.search_mag_icon), color)
        setIconColor(findViewById(androidx.appcompat.R.id.search_voice_btn), color)
    }
    
    
    private fun setIconColor(imageView: ImageView, color: Int) 
    {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
    }
}
