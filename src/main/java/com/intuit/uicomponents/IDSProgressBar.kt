/*
 * Provides a horizontal progress bar that, once attached to a window, reveals itself with a
 * width-expanding animation, then draws its fill at the current progress and switches to an end
 * color at 100. After attach, a posted handleStartup picks either an animated start or an
 * immediate one. The expand animator grows the whole progress drawable out from the chosen origin.
 * When it ends, it sets mStartAnimationEnded and reassigns progress, so later setProgress calls
 * reach updateProgress, which resizes and recolors the fill layer until reaching 100 sets
 * mEndAnimationStarted. Every cast expects the progress drawable to be a LayerDrawable whose
 * layers 0 and 1 are GradientDrawables.
 */
package com.intuit.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.intuit.uicomponents.interfaces.IDSProgressInterface

import kotlin.math.roundToInt

/**
 *
 * @Usage
 * IDSProgressBar.isIndeterminate = false
 * usageProgressBar.setLoadingProgress(45)
 * or
 * usageProgressBar.loadingProgress(45, false)
 *
 * This view is focused on animations when Setting progress.
 * Specific app behavior should be handled outside this class.
 */

open class IDSProgressBar constructor(context: Context, attrs: AttributeSet?, defStyle: Int = android.R.attr.progressBarStyleHorizontal)
    : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal), IDSProgressInterface {

    /**
     * When true, durations come from the theme; loadingProgress zeroes both durations when this is
     * switched to false.
     */
    private var animate = true
    /**
     * Replaced in init by the XML origin attribute, so this default only stands if that lookup is
     * skipped.
     */
    var origin: Origin = Origin.center

    // default animation duration values to 0
    private var startAnimationDuration: Float = 0F
    /**
     * startAnimationDuration is passed to postDelayed as milliseconds, while endAnimationDuration
     * is multiplied by 1000, so it is read as seconds.
     */
    private var endAnimationDuration: Float = 0F

    // Used to stop animations on subsequent loadingProgress completions
    var mEndAnimationStarted: Boolean = false

    // true when the expanding animation ends
    var mStartAnimationEnded = false

    var defStyleAttr: Int = defStyle

    /**
     * Used by onMeasure as the desired width before the measure spec is applied.
     */
    private val minimumHorizontalWidthInPixels: Int
        get() = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressbar_progressMinimumWidth)

    // fixedHeight prevents double measurement from adjusting the height.
    private val fixedHeight: Int
        get() = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_progressbar_progressNormalHeight)

    /**
     * Declaration order matters: initOriginAttribute maps the XML integer by ordinal, so 0 is
     * center, 1 is left and 2 is right.
     */
    enum class Origin {
        center, left, right
    }

    override var loadingProgress: Int
        get() = progress
        set(value) {
            // A plain assignment always animates; call loadingProgress(value, false) to skip
            // animations.
            loadingProgress(value, true)
        }

    override fun loadingProgress(progress: Int, animate: Boolean) {
        // Durations are only reloaded or zeroed when the flag actually changes, so repeated calls
        // with the same flag keep the current durations.
        if (this.animate != animate) {
            if (animate) {
                setDurationsNormal()
            }
            else {
                startAnimationDuration = 0F
                endAnimationDuration = 0F
            }
            this.animate = animate
        }
        // Runs setProgress before the flags are reset, so if a previous expand has finished, the
        // fill updates at once; startWithAnimations then replays the expand and reapplies progress
        // when it ends.
        this.progress = progress
        startWithAnimations()
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Before the expand animation finishes, only the base ProgressBar state changes; the fill
        // layer is sized and colored later, when the end listener reassigns progress.
        if (mStartAnimationEnded) {
            updateProgress(progress)
        }
    }

    init {
        startAnimationDuration = IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progressbar_animationStartDuration)
        endAnimationDuration = IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progressbar_animationEndDuration)
        // commonInit hides the view with alpha 0 and applies the initial color, because
        // mStartAnimationEnded is still false here.
        commonInit()
        initOriginAttribute(attrs)

        // Preview drawable for the layout editor.
        if (isInEditMode) {
            // Edit mode swaps in a preview drawable, and onMeasure keeps the default sizing there.
            progressDrawable = ContextCompat.getDrawable(context, R.drawable.ids_progressbar_preview)
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) :
            this(context, attrs, android.R.attr.progressBarStyleHorizontal)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAfterViewAppears()
    }

    private fun startAfterViewAppears() {
        // The no-argument Handler uses the calling thread's looper, so handleStartup runs after
        // onAttachedToWindow has returned rather than inside it.
        Handler().post { handleStartup() }
    }

    private fun handleStartup() {
        if (animate) {
            startWithAnimations()
        }
        else {
            startWithNoAnimations()
        }
    }

    private fun startWithAnimations() {
        // Resetting both flags makes setProgress ignore changes until the new expand ends, and
        // allows the end color transition to run again.
        mStartAnimationEnded = false
        mEndAnimationStarted = false

        // The delay is startAnimationDuration truncated to whole milliseconds; with zero durations
        // the expand still runs, but finishes on its first frame.
        Handler(Looper.getMainLooper()).postDelayed({
            this.expandHorizontalViewAnimation().start()
        }, startAnimationDuration.toLong())
    }

    private fun startWithNoAnimations() {
        // Below 100 the fill is drawn at once; at 100 or more the bar shows directly in the end
        // color.
        if (progress < 100)
            startWithoutInitialAnimations()
        else {
            this.alpha = 1.0f
            // A duration of 0 makes the color animator jump straight to the end color.
            horizontalColorTransitionAnimator(0).start()

            // On XML creation ensure endAnimation occurs only once.
            mEndAnimationStarted = true
        }
    }

    private fun startWithoutInitialAnimations(){
        this.alpha = 1.0f
        // Set before the reassignment below, so setProgress passes through to updateProgress and
        // draws the fill immediately.
        mStartAnimationEnded = true
        this.progress = this.progress
        // start the expand animation on the next cycle
        Handler().post {
            Handler(Looper.getMainLooper()).postDelayed({
                this.expandHorizontalViewAnimation().start()
            }, 0)
        }
    }

    private fun setDurationsNormal() {
        startAnimationDuration = IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progressbar_animationStartDuration)
        endAnimationDuration = IDSBaseDesignData.getThemedFloat(context, R.attr.ids_progressbar_animationEndDuration)
    }

    fun commonInit() {
        // These are the defaults.  If someone overrides these in their app, then
        // these should be acceptable as fallback settings.
        setDurationsNormal()
        this.alpha = 0.0f

        // The !! throws if the resource cannot be loaded; the layer casts elsewhere in the class
        // depend on this drawable.
        progressDrawable = ContextCompat.getDrawable(context, R.drawable.ids_progressbar_horizontal)!!
        updateProgressColors()
    }

    fun expandHorizontalViewAnimation(): ValueAnimator {
        // Layer 0 gets its rounded corners before each expand, because the animator changes the
        // bounds of the whole drawable.
        setLeftAndRightRadii()
        return getExpandAnimator(measuredWidth)
    }

    private fun getExpandAnimator(parentWidth: Int): ValueAnimator {
        // invoke fills start and the two scales from origin and returns the same Setup.
        val setup = Setup(parentWidth).invoke()
        val progressAnimator = getExpandAnimator(parentWidth, setup)
        progressAnimator.addListener(setExpandListener())
        return progressAnimator
    }

    private fun setExpandListener(): AnimatorListenerAdapter {
        return object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The view stays invisible from commonInit until the first expand frame begins.
                this@IDSProgressBar.alpha = 1.0f
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mStartAnimationEnded = true
                // Reassigning the unchanged value calls the overridden setProgress, which now
                // passes the flag check and sizes and colors the fill.
                progress = progress
            }
        }
    }

    private fun getExpandAnimator(parentWidth: Int, setup: Setup): ValueAnimator {
        val progressAnimator = ValueAnimator.ofInt(0, parentWidth)
        // For example, an endAnimationDuration of 0.3 gives 300 ms.
        progressAnimator.duration = (1000 * endAnimationDuration).toLong()

        // Grows the drawable bounds outward from the origin's start position.
        fun updateAnimation(animation: ValueAnimator) {
            val rect = Rect()
            val value = animation.animatedValue as Int
            // With the left origin and paddingLeft 10, a value of 50 gives left 10 and right 60;
            // with the right origin, width 200 and no padding, it gives left 150 and right 200.
            rect.set((setup.start + setup.leftScale * value).roundToInt(), 0,
                    (setup.start + setup.rightScale * value).roundToInt(),
                    fixedHeight)
            progressDrawable.bounds = rect
        }

        progressAnimator.addUpdateListener { animation ->
            updateAnimation(animation)
            // Layout is requested on every frame so the view redraws with the new bounds.
            requestLayout()
        }
        return progressAnimator
    }

    /**
     * start is the x where growth begins; leftScale and rightScale multiply the animated width to
     * place the left and right edges relative to start.
     */
    private inner class Setup(private val parentWidth: Int) {
        internal var leftScale: Float = 0.toFloat()
        internal var rightScale: Float = 0.toFloat()
        var start: Int = 0

        internal operator fun invoke(): Setup {
            // Origin.values()[Origin.left.ordinal] is Origin.left itself, so each branch is a
            // plain comparison with one constant.
            if (origin == Origin.values()[Origin.left.ordinal]) {
                start = paddingLeft
                leftScale = 0f
                rightScale = 1f
            }
            else if (origin == Origin.values()[Origin.right.ordinal]) {
                start = parentWidth - paddingRight
                leftScale = -1f
                rightScale = 0f
            }
            else if (origin == Origin.values()[Origin.center.ordinal]) {
                setupCenter()
            }
            else  {
                setupCenter()
            }
            return this
        }

        private fun setupCenter() {
            // Both paddings are subtracted from the midpoint; with width 200 and no padding, start
            // is 100, so the bounds run from 50 to 150 at value 100 and from 0 to 200 at full
            // width.
            start = parentWidth / 2 - paddingLeft - paddingRight
            leftScale = -0.5f
            rightScale = 0.5f
        }
    }

    private fun setLeftAndRightRadii() {
        val glueBarRounded = (progressDrawable as LayerDrawable).getDrawable(0) as GradientDrawable
        // Half the fixed height, using integer division, gives pill-shaped ends: a height of 8
        // gives radius 4, and a height of 9 also gives 4.
        glueBarRounded.cornerRadius = (fixedHeight / 2).toFloat()
    }

    fun horizontalColorTransitionAnimator(duration: Int): ValueAnimator {
        val fillColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_progressbar_progressFillColor)
        val endColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_progressbar_progressEndColor)
        return getColorAnimator(duration, fillColor, endColor)
    }

    /**
     * endDelayMillis is used as the animator's duration, not as a delay.
     */
    private fun getColorAnimator(endDelayMillis: Int, fillColor: Int, endColor: Int): ValueAnimator {
        val valueAnimator = ValueAnimator()
        // ArgbEvaluator blends each channel, so the bar passes through mixed colors rather than
        // switching hue abruptly.
        valueAnimator.setIntValues(fillColor, endColor)
        valueAnimator.setEvaluator(ArgbEvaluator())
        valueAnimator.duration = endDelayMillis.toLong()

        valueAnimator.addUpdateListener { animation ->
            val color = animation.animatedValue as Int
            setProgressColor(color)
        }
        return valueAnimator
    }

    private fun initOriginAttribute(attrs: AttributeSet?) {
        val a = this.context.theme
                .obtainStyledAttributes(attrs, R.styleable.IDSLoadingGraphics, 0, 0)

        val originIndex = a.getInt(R.styleable.IDSLoadingGraphics_origin, 0)
        // A stored index above 2 has no Origin entry and throws here.
        this.origin = Origin.values()[originIndex]
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (isInEditMode) {
            return
        }
        // resolveSize takes the spec size under EXACTLY, the smaller value under AT_MOST, and the
        // desired size under UNSPECIFIED.
        setMeasuredDimension(
                View.resolveSize(minimumHorizontalWidthInPixels, widthMeasureSpec),
                View.resolveSize(fixedHeight, heightMeasureSpec))
    }

    private fun updateProgressColors() {
        // Because updateProgress only runs after the expand ends, it always lands on the fill
        // color; the initial color is used from commonInit.
        val colorAttribute = if (mStartAnimationEnded) {
            R.attr.ids_progressbar_progressFillColor
        } else {
            R.attr.ids_progressbar_progressInitialColor
        }

        setProgressColor(IDSBaseDesignData.getThemedColor(context, colorAttribute))
    }

    private fun setProgressColor(color: Int) {
        val glueBarRectangle = (progressDrawable as LayerDrawable).getDrawable(1) as GradientDrawable
        glueBarRectangle.cornerRadius = (fixedHeight / 2).toFloat()
        setProgressDrawableColor(color, glueBarRectangle)
    }

    private fun setProgressDrawableColor(color: Int, glueBarRectangle: GradientDrawable) {
        // Before API 23 only layer 1 is tinted, through an SRC_IN color filter; from API 23 the
        // tint list is applied to the bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            glueBarRectangle.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        else {
            progressTintList = ColorStateList.valueOf(color)
        }
    }

    private fun updateProgress(progress: Int) {
        // Once the end transition has started, later values no longer resize or recolor the fill,
        // so the end color is not overwritten.
        if (!mEndAnimationStarted) {
            updateProgressColors()
            updateDrawables(progress)
        }
        // This check is outside the guard, so every later call with 100 starts the color
        // transition again.
        startEndAnimationIf100Percent(progress)
    }

    private fun updateDrawables(progress: Int) {
        val glueBarRectangle = (progressDrawable as LayerDrawable).getDrawable(1) as GradientDrawable
        glueBarRectangle.cornerRadius = (fixedHeight / 2).toFloat()

        setDrawableBounds(progress, glueBarRectangle)
    }

    private fun setDrawableBounds(progress: Int, glueBarRectangle: GradientDrawable) {
        val left = paddingLeft
        val r = Rect()
        val width = measuredWidth
        // The right edge scales with the width inside the padding. For example, a left padding of
        // 10, no right padding, a width of 200 and 50 % give a right edge of 10 + (200 - 10) * 50 / 100 = 105.
        r.set(left, 0, left + (width - paddingLeft - paddingRight) * progress / 100, fixedHeight)
        glueBarRectangle.bounds = r
    }

    private fun startEndAnimationIf100Percent(progress: Int) {
        // Only exactly 100 triggers the transition; a larger value does not.
        if (progress == 100) {
            horizontalColorTransitionAnimator((endAnimationDuration * 1000.0f).roundToInt()).start()
            mEndAnimationStarted = true
        }
    }
}
