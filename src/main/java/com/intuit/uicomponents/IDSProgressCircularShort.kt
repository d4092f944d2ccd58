package com.intuit.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

import com.intuit.uicomponents.interfaces.IDSCheckmarkInterface
import com.intuit.uicomponents.interfaces.IDSProgressInterface

import kotlin.math.roundToInt

open class IDSProgressCircularShort : View, IDSProgressInterface, IDSCheckmarkInterface {

    /**
     * Starts true, so a view whose progress is never set with animate = false runs the full
     * animation sequence once it is attached.
     */
    private var animate = true

    /** *******************************************************************************************
     * CONSTRUCTORS
     ******************************************************************************************** */

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initProgressCircularShort()
        setAllAttributes(attrs)
        if (isInEditMode) {
            background = ContextCompat.getDrawable(context, R.drawable.ids_progress_preview)
        }
    }

    /** *******************************************************************************************
     * INTERNAL ANIMATION CONTROL
     ******************************************************************************************** */

    private fun getMinimumSizeInPixels(): Int {
        return IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_progressShort_fieldMinimumWidth
        )
    }

    /** *******************************************************************************************
     * PUBLIC INTERFACE - IDSProgressInterface
     ******************************************************************************************** */

    override var loadingProgress: Int
        get() = animationDesignData.getLoadingProgress()
        set(value) = loadingProgress(value, true)

    override var endWith: IDSCheckmarkInterface.EndsWith
        get() = animationDesignData.endWith
        set(endWith) {
            animationDesignData.endWith = endWith
        }

    override fun loadingProgress(progress: Int, animate: Boolean) {
        // Durations are only rewritten when the animate mode flips, so repeated calls with the
        // same flag keep whatever durations were set last. Turning animation off zeroes both the
        // initial and the ending durations.
        if (this.animate != animate) {
            if (animate) {
                setDurationsNormal()
            } else {
                setInitialDurationsZero()
                setEndDurationsZero()
            }
            this.animate = animate
        }
        animationDesignData.setLoadingProgress(progress, animate)
    }

    /** *******************************************************************************************
     * INITIALIZE
     ******************************************************************************************** */

    /**
     * This is called when view is added to the screen
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAfterViewAppears()
    }

    private fun initProgressCircularShort() {
        initDesignData()
        // Default initial progress value
        animationDesignData.setLoadingProgress(10, animate = true)
    }

    /**
     * Delay our initialization until the view has been able to initialize itself,
     * so a measured width is available.
     * Also determines whether we should animate, or just show the end state
     */
    private fun startAfterViewAppears() {
        // Posting defers startup until after the current layout pass, so measuredWidth is non-zero
        // by the time handleStartup reads it instead of the 0 it has during construction.
        Handler().post { handleStartup() }
    }

    private fun handleStartup() {
        // Measured width is only available once posted - not during construction
        animationDesignData.init(measuredWidth)
        // Theme values are applied again after init(measuredWidth), so values set while sizing
        // cannot replace the themed colors and strokes.
        initDesignData()
        if (animate) {
            startWithAnimations()
        } else {
            startWithNoAnimations()
        }
    }

    private fun startWithAnimations() {
        setDurationsNormal()
        // The current progress is pushed again after init, since init may reset the animation
        // state that was set during construction or from XML.
        animationDesignData.setLoadingProgress(loadingProgress, animate)
        // Help avoid animation issues by delaying start for a very short time so we definitely have a size to be able to draw
        Handler(Looper.getMainLooper()).postDelayed({ animationDesignData.startProgressCircularShortAnimations() }, 100)
    }

    private fun startWithNoAnimations() {
        setEndDurationsZero()
        startWithoutInitialAnimations()
        // The end state is shown with no animation at all: the ending durations were zeroed first
        // and the initial ones are zeroed in startWithoutInitialAnimations.
        animationDesignData.setLoadingProgress(loadingProgress, animate)
    }

    private fun startWithoutInitialAnimations() {
        setInitialDurationsZero()
        Handler().post { animationDesignData.startProgressCircularShortAnimations() }
    }

    /**
     * Applies themed colors and sizes to the animation data
     */
    private fun initDesignData() {
        animationDesignData.color = IDSBaseDesignData.getThemedColor(context, R.attr.ids_progress_progressFillColor)
        animationDesignData.secondaryColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_progress_progressEndColor)
        animationDesignData.ringBackgroundColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_loading_ringInitialColor)
        animationDesignData.dotMinimumRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressShort_checkmarkMinimumStroke)
        animationDesignData.dotLargeRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressShort_checkmarkLargeStroke)
        animationDesignData.ringMinimumStroke = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressShort_ringMinimumStroke)
        animationDesignData.ringLargeStroke = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressShort_ringLargeStroke)
        animationDesignData.fieldMinimumSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressShort_fieldMinimumWidth)
        animationDesignData.fieldLargeSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressShort_fieldLargeWidth)
    }

    /**
     * Themed durations are in seconds; animations use milliseconds
     */
    private fun setDurationsNormal() {
        // Themed values are in seconds; for example 0.25 s becomes 250 ms after rounding.
        animationDesignData.partialFillDuration = (1000f * IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationPartialFillDuration)).roundToInt()
        animationDesignData.endCircleRadiusDuration = (1000f * IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationEndCircleRadiusDuration)).roundToInt()
        animationDesignData.expandRingDuration = (1000f * IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationExpandRingDuration)).roundToInt()
        animationDesignData.onceAroundDuration = (1000f * IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationOnceAroundDuration)).roundToInt()
        animationDesignData.ringColorTransitionDuration = (1000f * IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationRingColorTransitionDuration)).roundToInt()
        animationDesignData.checkmarkDuration = (1000f * IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationCheckmarkDuration)).roundToInt()
    }

    /**
     * Turns off the ending (ring color transition and checkmark) animations
     */
    private fun setEndDurationsZero() {
        animationDesignData.ringColorTransitionDuration = 0
        animationDesignData.checkmarkDuration = 0
    }

    /**
     * Turns off the initial ring animations
     */
    private fun setInitialDurationsZero() {
        animationDesignData.partialFillDuration = 0
        animationDesignData.endCircleRadiusDuration = 0
        animationDesignData.expandRingDuration = 0
        animationDesignData.onceAroundDuration = 0
    }

    /**
     * Reads ending and progress attributes from XML
     */
    private fun setAllAttributes(attrs: AttributeSet?) {
        animationDesignData.setEndingAttributes(attrs)
        setProgressFromProgressAttributeInXML(attrs)
    }

    /**
     * XML attribute is android:progress
     * Missing or negative values are ignored
     */
    private fun setProgressFromProgressAttributeInXML(attrs: AttributeSet?) {
        val attrIds = intArrayOf(android.R.attr.progress)
        val typedArray = context.theme.obtainStyledAttributes(attrs, attrIds, 0, 0)

        // -1 is the "attribute absent" default. Since 0 passes the check, android:progress="0" is
        // still applied.
        val documentedProgress = typedArray.getInt(0, -1)
        if (documentedProgress >= 0) {
            // This goes through the property setter, which always animates, and it runs during
            // construction, before the view is attached.
            loadingProgress = documentedProgress
        }

        // Recycling the TypedArray returns it to the shared pool; it must not be read after this.
        typedArray.recycle()
    }

    /** *******************************************************************************************
     * DRAWING AND SIZING
     ******************************************************************************************** */

    override fun onDraw(canvas: Canvas) {
        animationDesignData.progressShortDraw(canvas)
    }

    /**
     * onMeasure gives view a chance to handle wrap_content, which by default is fill parent
     * wrap_content is really just MATCH... with an "AT_MOST" so we must handle it
     * Square shape is responsibility of view that is drawing - not animation
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val minimumSizeInPixels = getMinimumSizeInPixels()
        // resolveSize returns the minimum for wrap_content (AT_MOST) when the minimum fits, the
        // exact size for EXACTLY, and the minimum for UNSPECIFIED.
        val wrappableWidth = View.resolveSize(minimumSizeInPixels, widthMeasureSpec)
        val wrappableHeight = View.resolveSize(minimumSizeInPixels, heightMeasureSpec)
        // The smaller side is used so the ring stays square, but it is never below the themed
        // minimum, even if that goes past the parent's bounds. For example, 300x200 with a minimum
        // of 48 gives 200x200.
        val squareDimension = getMinimumDimension(wrappableWidth, wrappableHeight)
        setMeasuredDimension(squareDimension, squareDimension)
    }

    /**
     * Utility for deciding to pass back height or width (square, so doesn't really matter)
     * If either is less than minimum, pass back minimum
     */
    private fun getMinimumDimension(w: Int, h: Int): Int {
        val minimumSizeInPixels = getMinimumSizeInPixels()
        // On a tie the height is used; since the result is square, it makes no difference.
        val passedInDimension = if (w < h) w else h
        return if (passedInDimension >= minimumSizeInPixels) passedInDimension else minimumSizeInPixels
    }

    /** *******************************************************************************************
     * DEPENDENCIES
     ******************************************************************************************** */

    internal var animationDesignData: LoadingGraphicAnimations = LoadingGraphicAnimations(this)
}
