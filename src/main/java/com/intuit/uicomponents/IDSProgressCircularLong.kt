/*
 * A square custom view that draws a circular progress ring and hands all drawing and animation to
 * a LoadingGraphicAnimations helper, which this class feeds with themed colors, sizes and
 * durations in milliseconds. Construction reads the XML ending attributes and android:progress.
 * Attaching to a window posts the startup work, which passes the measured width to the helper,
 * scales the dot radii to it and starts the initial animations with either themed or zeroed
 * durations. The shared animate flag records which set of durations the helper currently holds,
 * and onMeasure keeps the view square and no smaller than a themed minimum.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.intuit.uicomponents.interfaces.IDSCheckmarkInterface
import com.intuit.uicomponents.interfaces.IDSProgressInterface
import kotlin.math.roundToInt

/**
 * The [IDSProgressCircularLong] class is a view that is used to display a circular progress indicator.
 * It implements the [IDSProgressInterface] interface and the [IDSCheckmarkInterface] interface.
 */
class IDSProgressCircularLong @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr),
    IDSProgressInterface,
    IDSCheckmarkInterface {

    /**
     * The [animationDesignData] is a [LoadingGraphicAnimations] object that holds the values & states used to draw and animate the graphic.
     */
    private var animationDesignData = LoadingGraphicAnimations(this)

    /**
     * Read from the theme again on every access and cut to an Int by toInt, so any fraction of a
     * pixel is dropped.
     */
    private val minimumSizeInPixels: Int
        get() {
            return IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_fieldMinimumWidth).toInt()
        }

    /**
     * Starts true, so the first switch to themed durations happens in startWithAnimations and not
     * here.
     */
    private var animate: Boolean = true

    /**
     * Set the progress of the progress indicator.
     *
     * @param value The progress value.
     */
    override var loadingProgress: Int
        get() {
            return animationDesignData.getLoadingProgress()
        }
        set(value) {
            // Assigning the property always animates, so the XML progress set during init takes
            // this path with animate true.
            loadingProgress(value, animate = true)
        }

    /**
     * Set the end state of the progress indicator.
     *
     * @param value The end state of the progress indicator.
     */
    override var endWith: IDSCheckmarkInterface.EndsWith
        get() {
            return animationDesignData.endWith
        }
        set(value) {
            animationDesignData.endWith = value
        }

    /**
     * Set the progress of the progress indicator.
     *
     * @param progress The progress value.
     * @param animate Whether to animate the progress change.
     */
    override fun loadingProgress(progress: Int, animate: Boolean) {
        // Durations are rewritten only when the flag changes, so repeated calls with the same flag
        // skip the theme lookups. Turning animation off zeroes both the initial and the end
        // groups, and turning it on reloads all eight durations from the theme.
        if (this.animate != animate) {
            if (animate) {
                setDurationsNormal()
            } else {
                setInitialDurationsZero()
                setEndDurationsZero()
            }
            this.animate = animate
        }
        // Durations are updated before the progress is passed on, so the helper already holds the
        // values that match animate.
        animationDesignData.setLongProgress(progress, animate)
    }

    /**
     * Order matters: initProgressCircularLong seeds a progress of 10, then setEndingAttributes
     * overwrites it with android:progress, so a layout that omits the attribute ends at 0.
     */
    init {
        initProgressCircularLong()
        setEndingAttributes(attrs)
        if (this.isInEditMode) {
            this.background = ContextCompat.getDrawable(context, R.drawable.ids_progress_preview)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAfterViewAppears()
    }

    /**
     * Initialize the progress indicator.
     */
    fun initProgressCircularLong() {
        // measuredWidth is still 0 during construction, so these sizes are provisional until
        // handleStartup runs initDesignData again.
        this.initDesignData()
        animationDesignData.setLoadingProgress(10, true)
    }

    private fun startAfterViewAppears() {
        // Posting defers startup until the current main-thread work has finished, so measuredWidth
        // is read after the pass in which the view is attached.
        Handler().post {
            handleStartup()
        }
    }

    private fun handleStartup() {
        // The helper gets the width before initDesignData recomputes the radii from that same
        // width.
        animationDesignData.init(measuredWidth)
        this.initDesignData()
        if (animate) {
            startWithAnimations()
        } else {
            startWithNoAnimations()
        }
    }

    private fun startWithAnimations() {
        setDurationsNormal()
        animationDesignData.setLoadingProgress(loadingProgress, animate)
        // The initial animations start 100 ms after the progress is set, using the themed
        // durations loaded just above.
        Handler(Looper.getMainLooper()).postDelayed({
            animationDesignData.startInitialAnimations(false)
        }, 100)
    }

    private fun startWithNoAnimations() {
        // Both duration groups end up zero before the posted start runs, and the progress is set
        // at once, before that posted runnable.
        setEndDurationsZero()
        startWithoutInitialAnimations()
        animationDesignData.setLoadingProgress(loadingProgress, animate)
    }

    private fun startWithoutInitialAnimations() {
        this.setInitialDurationsZero()
        Handler().post {
            animationDesignData.startInitialAnimations(false)
        }
    }

    private fun initDesignData() {
        // theme stuff
        animationDesignData.color = IDSBaseDesignData.getThemedColor(context, R.attr.ids_progress_progressFillColor)
        animationDesignData.secondaryColor =
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_progress_progressEndColor)
        animationDesignData.ringBackgroundColor =
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_progress_progressInitialColor)

        // Sizes
        val min = measuredWidth.toFloat()
        val fieldMinimumSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_fieldMinimumWidth)
        val fieldLargeSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_fieldLargeWidth)
        var scaled = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_dotMinimumEdgeRadius)
        var large = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_dotLargeEdgeRadius)
        // Each radius is scaled from the current width against the field's minimum and large
        // widths and the radius given for each, then rounded to whole pixels.
        animationDesignData.dotMinimumRadius =
            LoadingGraphicAnimations.scaledSize(min, fieldMinimumSize.toFloat(), fieldLargeSize.toFloat(), scaled.toFloat(), large.toFloat()).roundToInt()
        scaled = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_dotMinimumCenterRadius)
        large = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_dotLargeCenterRadius)
        animationDesignData.dotLargeRadius =
            LoadingGraphicAnimations.scaledSize(min, fieldMinimumSize.toFloat(), fieldLargeSize.toFloat(), scaled.toFloat(), large.toFloat()).roundToInt()
        animationDesignData.ringMinimumStroke =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_ringMinimumStroke)
        animationDesignData.ringLargeStroke =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_ringLargeStroke)
        animationDesignData.fieldMinimumSize =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_fieldMinimumWidth)
        animationDesignData.fieldLargeSize =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progress_fieldLargeWidth)
    }

    private fun setDurationsNormal() {
        // Durations for animations
        animationDesignData.partialFillDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationPartialFillDuration) * 1000f).roundToInt()
        animationDesignData.ringColorTransitionDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationRingColorTransitionDuration) * 1000f).roundToInt()
        animationDesignData.endCircleRadiusDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationEndCircleRadiusDuration) * 1000f).roundToInt()
        animationDesignData.checkmarkDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationCheckmarkDuration) * 1000f).roundToInt()
        animationDesignData.onceAroundDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progress_animationOnceAroundDuration) * 1000f).roundToInt()
        animationDesignData.expandDotsDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationExpandDotsDuration) * 1000f).roundToInt()
        animationDesignData.expandDotsDelayDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationExpandDotsDelayDuration) * 1000f).roundToInt()
        animationDesignData.connectDuration =
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationConnectDuration) * 1000f).roundToInt()
    }

    /**
     * Clears only the two end-phase durations, the ring color change and the checkmark, and leaves
     * the initial phase as it is.
     */
    private fun setEndDurationsZero() {
        animationDesignData.ringColorTransitionDuration = 0
        animationDesignData.checkmarkDuration = 0
    }

    /**
     * Clears the six initial-phase durations; the end-phase pair is handled by
     * setEndDurationsZero.
     */
    private fun setInitialDurationsZero() {
        animationDesignData.partialFillDuration = 0
        animationDesignData.endCircleRadiusDuration = 0
        animationDesignData.onceAroundDuration = 0
        animationDesignData.expandDotsDuration = 0
        animationDesignData.expandDotsDelayDuration = 0
        animationDesignData.connectDuration = 0
    }

    private fun setEndingAttributes(attrs: AttributeSet?) {
        animationDesignData.setEndingAttributes(attrs)
        setProgressFromProgressAttributeInXML(attrs)
    }

    private fun setProgressFromProgressAttributeInXML(attrs: AttributeSet?) {
        val attrsArray = intArrayOf(
            android.R.attr.progress
        )
        // With a default of 0 and no default style, a missing attribute gives a progress of 0;
        // recycle must follow the read, because a TypedArray must not be used after it is
        // recycled.
        val typedArray = context.theme.obtainStyledAttributes(attrs, attrsArray, 0, 0)
        loadingProgress = typedArray.getInt(0, 0)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        animationDesignData.longDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example with a 48 px minimum: width EXACTLY 100 and height EXACTLY 60 resolve to 100 and
        // 60, which gives a 60×60 view; height AT_MOST 30 resolves to 30, which is raised to 48
        // even though that goes past the parent's limit.
        val minimumSizeInPixels = minimumSizeInPixels
        val minimumDimension = getMinimumDimension(
            resolveSize(minimumSizeInPixels, widthMeasureSpec),
            resolveSize(minimumSizeInPixels, heightMeasureSpec)
        )
        setMeasuredDimension(minimumDimension, minimumDimension)
    }

    /**
     * Returns the larger of the themed minimum and the smaller of the two sides, so the view is
     * never drawn below the minimum.
     */
    private fun getMinimumDimension(_width: Int, _height: Int): Int {
        val minimum = minimumSizeInPixels
        val smallestValueOfTwo = if (_width < _height) _width else _height
        return if (smallestValueOfTwo < minimum) minimum else smallestValueOfTwo
    }
}
