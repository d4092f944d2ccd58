package com.intuit.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.intuit.uicomponents.interfaces.IDSCheckmarkInterface

import kotlin.math.roundToInt

/**
 * This class provides the animations for IDSLoadingGraphics
 */

class LoadingGraphicAnimations(private val mView: View) {

    /**
     * Sweep in degrees of each of the four quarter arcs, written by the connector animator from 2
     * to 90, so at 90 the four quarters meet as a full ring.
     */
    private var mArcSweep = 0f                                      // quarter arcs
    /**
     * Set to 360 by init and swept from 0 to 360 by the expand-ring animator; drawBackground
     * paints it from angle 0.
     */
    private var mBackgroundSweep = 0f                               // background ring
    /**
     * Start angle of the foreground arc in degrees; the once-around and sweep-start animators move
     * it, and the partial fill resets it to 0.
     */
    private var mForegroundStart = 0f                               // foreground arc
    /**
     * Foreground sweep in degrees, written by the partial fill, the sweep expander and contractor,
     * and the foregroundSweep setter from a percentage.
     */
    private var mForegroundSweep = 0f                               // foreground arc
    /**
     * Horizontal distance of each dot from the center in pixels; the canvas is turned 90 degrees
     * before each of the four dots, so one offset pushes all four outward along the four axes.
     */
    private var mXOffset = 0f                                       // initial circle offset - starts from center

    /**
     * Canvas rotation in degrees applied in indicatorLongDraw; it is first animated from 0 to 720,
     * then the infinite animator continues from whatever value this holds.
     */
    private var mCanvasRotation = 0f
    /**
     * Fraction from 0 to 1 of the checkmark path length to draw.
     */
    private var mCheckmarkLength = 0f
    /**
     * Current dot radius in pixels, animated from mDotLargeRadius down to mDotMinimumRadius.
     */
    private var mDotRadius = 0
    /**
     * Last progress percentage passed in; it is kept even while the sweep setter is gated, so the
     * end listeners can apply it once the opening sequence finishes.
     */
    private var mProgress = 0

    /**
     * Center in pixels, half the canvas size with integer division, so a 101 pixel canvas gives
     * 50; mCenterY always equals mCenterX because the canvas is treated as square.
     */
    private var mCenterX = 0
    private var mCenterY = 0
    /**
     * Derived from endWith by its setter; both set to true means the fill runs first and the
     * checkmark follows.
     */
    private var mEndWithCheckmark = false
    private var mEndWithFill = false
    /**
     * Set to true by both start methods and to false by stopAnimations; it is reported through
     * isAnimating() but not consulted by the animation code itself.
     */
    private var isAnimating = false
    /**
     * Set by init after the paints and geometry exist; exposed so the host can tell whether init
     * is still needed.
     */
    private var isInitialized = false


    /**
     * Every paint is replaced by initPaintsForMinimum during init, so these first instances matter
     * only if drawing happens before init.
     */
    private var mDotPaint = Paint()
    private var mBackgroundRingPaint = Paint()                      // default ring color
    private var mForegroundRingPaint = Paint()                      // animation ring
    private var mEndFillPaint = Paint()                             // end circle
    private var mCheckmarkPaint = Paint()                           // checkmark

    /**
     * Holds whichever rotation animator is running, so startInfiniteAnimation can cancel the
     * initial rotation before replacing it.
     */
    private var mRotationAnimator = ValueAnimator()

    /**
     * Ending shown when progress reaches 100; assigning it is the only place where the two ending
     * flags are set.
     */
    var endWith = IDSCheckmarkInterface.EndsWith.none
        set(ends) {
            field = ends
            // none clears both flags, checkmark sets only the checkmark flag, and filledCheckmark
            // sets both.
            when (ends) {
                IDSCheckmarkInterface.EndsWith.none -> {
                    mEndWithCheckmark = false
                    mEndWithFill = false
                }
                IDSCheckmarkInterface.EndsWith.checkmark -> {
                    mEndWithCheckmark = true
                    mEndWithFill = false
                }
                IDSCheckmarkInterface.EndsWith.filledCheckmark -> {
                    mEndWithCheckmark = true
                    mEndWithFill = true
                }
            }
        }

    /**
     * Colors are read when init builds the paints and when the color transition animator is
     * created, so later changes reach the drawing only through those steps.
     */
    private var mPrimaryColor = Color.BLUE                          // color of the drawn arc
    private var mSecondaryColor = Color.BLUE                        // end circle default color
    private var mRingBackgroundColor = Color.LTGRAY                 // color of the background ring

    /**
     * Dot radius range in pixels; it is also reused, scaled by canvas size, as the range for the
     * expand-dot end offset and for the checkmark stroke width.
     */
    private var mDotMinimumRadius = 10
    private var mDotLargeRadius = 10
    /**
     * Ring stroke range in pixels, interpolated by canvas size in init; mRingMinimumStroke is also
     * added when sizing the end fill circle.
     */
    private var mRingMinimumStroke = 10
    private var mRingLargeStroke = 10

    /**
     * Durations in milliseconds, read when each animator is built, so a change takes effect on the
     * next start.
     */
    private var mExpandDotsDuration = 500
    private var mExpandDotsDelayDuration = 500
    private var mConnectDuration = 10
    private var mPartialFillDuration = 10
    private var mRotateDuration = 10
    private var mRingColorTransitionDuration = 10
    private var mEndCircleRadiusDuration = 10
    private var mCheckmarkDuration = 10
    private var mExpandRingDuration = 10
    private var mOnceAroundDuration = 10
    private var mArcSweepDuration = 10

    /**
     * Canvas-size range over which scaledSize interpolates strokes and radii; sizes at or below
     * the minimum get the minimum value, and sizes above the maximum get the large value.
     */
    private var mFieldMinimumSize = 10
    private var mFieldLargeSize = 10

    /**
     * When true, the end of the partial fill leads straight into the infinite sweep; otherwise the
     * stored progress is shown.
     */
    private var mAutoContinueInfinite = false

    /**
     * Gate for the foregroundSweep setter: progress set before the opening sequence ends updates
     * only mProgress, not the drawn arc.
     */
    private var mInitialAnimationFinished = false

    /**
     * Chooses what indicatorLongDraw paints while the layer is Rings; animator listeners advance
     * it from Dots to Quarters to FullBackground.
     */
    private var mLongInitialAnimation = LongInitialAnimation.Dots
    /**
     * Chooses between the ring drawing and the end drawing; changed by setLoadingProgress and by
     * the end-animation starters.
     */
    private var drawinglayer = DrawLayer.Rings

    /**
     * Bounds for every arc and for the end circle, set in init.
     */
    private var mDrawingRectF = RectF()
    private var mCheckmarkPath = Path()
    /**
     * Reused on each frame to receive the visible segment of the checkmark path.
     */
    private var mCheckmarkPartialPath = Path()
    private var mCheckmarkPathMeasure = PathMeasure()

    /**
     * Each animator field is reassigned by its builder, so it refers to the most recent instance;
     * stopAnimations works on these references.
     */
    private var mPartialFillAnimator: ValueAnimator = ValueAnimator()
    private var mDotDelayAnimator: ValueAnimator = ValueAnimator()
    private var mCheckmarkAnimator: ValueAnimator = ValueAnimator()
    private var mCheckmarkPathAnimator: ValueAnimator = ValueAnimator()
    private var mOnceAroundAnimator: ValueAnimator = ValueAnimator()
    private var mExpandRingAnimator: ValueAnimator = ValueAnimator()
    private var mCircleFillAnimator: ValueAnimator = ValueAnimator()
    private var mColorTransitionAnimator: ValueAnimator = ValueAnimator()
    private var mStrokeFillAnimator: ValueAnimator = ValueAnimator()
    private var mSweepStartAnimator: ValueAnimator = ValueAnimator()
    private var mSweepContractorAnimator: ValueAnimator = ValueAnimator()
    private var mSweepExpanderAnimator: ValueAnimator = ValueAnimator()
    private var mInfiniteRotationAnimator: ValueAnimator = ValueAnimator()
    private var mInitialRotationAnimator: ValueAnimator = ValueAnimator()
    private var mConnectorAnimator: ValueAnimator = ValueAnimator()
    private var mDotSizeAnimator: ValueAnimator = ValueAnimator()
    private var mExpandDotAnimator: ValueAnimator = ValueAnimator()


    /**
     * Sets are kept so stopAnimations can cancel them; each is replaced when its stage starts.
     */
    private var mPreInfiniteAnimatorSet = AnimatorSet()
    private var mProgressCircularShortAnimatorSet = AnimatorSet()
    private var mExpandAnimatorSet = AnimatorSet()

   /**
    *  This enum type represents the rotation of the longer animations in case it needs to be changed.
    */
    private enum class LongInitialAnimation{
        // Dots draws four dots moving out from the center, Quarters draws four arcs growing toward
        // each other, and FullBackground draws the background and foreground rings.
        Dots,
        Quarters,
        FullBackground
    }

    /**
    *  This enum type dictates what should be drawn in the IDSLoadingGraphics canvas.
    */
    private enum class DrawLayer{
        /**
         * Rings draws the progress or long indicator, RingFill draws the growing end circle, and
         * Checkmark draws the check, with the fill circle under it when the fill ending is chosen.
         */
        Rings,
        RingFill,
        Checkmark

    }

    companion object {
        const val START_DELAY_MILLIS = 100
        /**
         * Two full turns during the opening sequence; afterwards the infinite rotation turns one
         * full circle per cycle.
         */
        private const val INITIAL_ROTATION_ANGLE = 720F
        private const val FINAL_ROTATION_ANGLE = 360F
        /**
         * Smallest and largest foreground sweep in the endless animation; their 288 degree
         * difference is also how far the start angle advances during one contraction.
         */
        private const val SWEEP_EXPAND_ANGLE_MIN = 36f
        private const val SWEEP_EXPAND_ANGLE_MAX = 324f

        /**
         * Clamps any value at or below minValue to minScaleValue and any value above maxValue to
         * maxScaleValue, and otherwise interpolates linearly; for example, 60 in a 40 to 80 range
         * mapped onto 4 to 8 gives 4 + 20 / 40 * 4 = 6. When maxValue equals minValue, every input
         * hits one of the first two branches, so the division never sees a zero range.
         */
        fun scaledSize(currentValue: Float, minValue: Float, maxValue: Float, minScaleValue: Float, maxScaleValue: Float): Float {
            return when {
                currentValue <= minValue -> {
                    minScaleValue
                }
                currentValue > maxValue -> {
                    maxScaleValue
                }
                else -> {
                    getOutputScaled(currentValue, minValue, maxValue,minScaleValue,maxScaleValue)
                }
            }
        }

        /**
         * Straight-line mapping with no clamping; it is reached only for values strictly inside
         * the range.
         */
        private fun getOutputScaled(value: Float, minValue: Float, maxValue: Float, minScaleValue: Float, maxScaleValue: Float): Float {
            return (minScaleValue +(value-minValue)/(maxValue-minValue)*(maxScaleValue-minScaleValue))
        }
    }

    /**
     * The getter reads back the drawn sweep in degrees, rounded to an Int, while the setter takes
     * a percentage; with integer math, 33 gives 33 * 360 / 100 = 118 degrees, truncated before the
     * conversion to Float. Writes are ignored until the opening sequence has finished.
     */
    var foregroundSweep: Int
        get() = mForegroundSweep.roundToInt()
        set(sweep) {
            if (mInitialAnimationFinished) {
                mForegroundSweep = (sweep * 360 / 100).toFloat()
            }
        }

    /**
     * Without animation, skips the opening sequence by marking it finished and switching straight
     * to the full ring, so the progress is drawn at once; with animation, the progress is only
     * passed on.
     */
    fun setLongProgress(progress: Int, animate: Boolean) {
        if (!animate) {
            mInitialAnimationFinished = true
            mLongInitialAnimation = LongInitialAnimation.FullBackground
            drawinglayer = DrawLayer.Rings
        }
        setLoadingProgress(progress, animate)
    }

    /**
     * All of the following functions return an animation that controls and preforms the initial expand animation
     * 1. starts with a center dot, that expands into a set of seperate expanding dots.
     * 2. moves to an animation that draws quarter circles and expands them till they overlap
     * 3. moves to a partial fill animation, that slightly fills the background ring and then spins in colors
     * 4. after spinning, the background gradually falls off and draws the spinning, arc ring.
     */
    fun getDotDelayAnimator(): ValueAnimator {
        // Counts from 0 to 100 with no update listener, so it acts as a timed pause; its end
        // listener switches the long indicator from dots to quarter arcs.
        return ValueAnimator.ofInt(0, 100).apply {
            // The field must be assigned before the listener helper runs, because each helper
            // attaches to the field rather than to this instance; the other builders keep the same
            // order.
            mDotDelayAnimator = this
            duration = mExpandDotsDelayDuration.toLong()

            addDotDelayAnimatorEndAnimationListener()
        }
    }

    private fun getExpandRingAnimator(): ValueAnimator {
        // Grows the background ring from nothing to a full circle at a constant rate; only the
        // short sequence uses it.
        return ValueAnimator.ofFloat(0f, 360f).apply {
            mExpandRingAnimator = this
            duration = mExpandRingDuration.toLong()
            repeatCount = 0
            interpolator = LinearInterpolator()
            addExpandRingAnimatorUpdateListener()
        }
    }


    fun getOnceAroundAnimator(): ValueAnimator {
        // Moves a fixed 36 degree foreground arc once around the ring; when it finishes, it marks
        // the opening done and draws the stored progress.
        return ValueAnimator.ofFloat(0f, 360f).apply {
            mOnceAroundAnimator = this
            duration = mOnceAroundDuration.toLong()
            repeatCount = 0
            interpolator = LinearInterpolator()

            addOnceAroundAnimationUpdateListener()
            addOnceAroundAnimationEndAnimationListener()
        }
    }


    private fun getExpandDotAnimator(): ValueAnimator {
        mExpandDotAnimator = ValueAnimator.ofInt(0, (mCenterX -
                Utility.getPixelsFromDP(2f)).toFloat().roundToInt())

        // Canvas size rebuilt from the center, so it can be one pixel below an odd canvas size.
        val currentSize = (mCenterX*2).toFloat()

        // Scaled dot radius for this canvas size; each dot center stops this far from the canvas
        // edge.
        val yOffset =  scaledSize(currentSize, mFieldMinimumSize.toFloat(), mFieldLargeSize.toFloat(),
                mDotMinimumRadius.toFloat(),mDotLargeRadius.toFloat())

        // Final offset is the center distance minus that radius; for example, a 100 pixel canvas
        // with a 6 pixel scaled radius moves each dot from 0 to 44 pixels out.
        mExpandDotAnimator = ValueAnimator.ofInt(0, (mCenterX - yOffset).roundToInt())

        mExpandDotAnimator.apply {
            duration = mExpandDotsDuration.toLong()
            interpolator = DecelerateInterpolator()
            addExpandDotAnimatorUpdateListener()
        }
        return mExpandDotAnimator
    }

    private fun getDotSizeAnimator(): ValueAnimator {
        ValueAnimator.ofInt(Utility.getPixelsFromDP(9f), Utility.getPixelsFromDP(6f)).also {
            mDotSizeAnimator = it
        }
        // Shrinks the dot from the large radius to the minimum radius over the same duration as
        // the outward move; its listener does not invalidate and relies on the expand animator,
        // which plays alongside, to redraw.
        mDotSizeAnimator = ValueAnimator.ofInt(mDotLargeRadius, mDotMinimumRadius).apply {
            duration = mExpandDotsDuration.toLong()
            addDotSizeAnimatorUpdateListener()
        }
        return mDotSizeAnimator
    }

    private fun getConnectorAnimator(): ValueAnimator {
        // Grows each quarter arc from 2 to 90 degrees; four copies are drawn 90 degrees apart, so
        // they meet and form a closed ring at the end.
        return (ValueAnimator.ofFloat(2f, 90f).apply {
            mConnectorAnimator = this
            duration = mConnectDuration.toLong()
            repeatCount = 0
            interpolator = LinearInterpolator()

            addConnectorAnimatorUpdateListener()
        })
    }

    private fun getInitialRotationAnimator(): ValueAnimator {
        // The duration is the sum of the four opening stages; for example, the defaults 500 + 500
        // + 10 + 10 give 1020 ms for two accelerating turns.
        return ValueAnimator.ofFloat(0f, INITIAL_ROTATION_ANGLE).apply {
            mInitialRotationAnimator = this
            duration = (mExpandDotsDuration + mExpandDotsDelayDuration + mConnectDuration + mPartialFillDuration).toLong()
            repeatCount = 0
            interpolator = AccelerateInterpolator()
            addInitialRotationAnimatorUpdateListener()
        }
    }

    private fun getInfiniteRotationAnimator(): ValueAnimator {
        // Starts at the current rotation so the spin continues without a jump, and restarts every
        // 360 degrees, repeating until cancelled.
        return ValueAnimator.ofFloat(0f + mCanvasRotation, FINAL_ROTATION_ANGLE + mCanvasRotation).apply {
            mInfiniteRotationAnimator = this
            duration = mRotateDuration.toLong()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addInfiniteRotationAnimatorUpdateListener()
        }
    }

    fun getSweepExpanderAnimator(): ValueAnimator {
        // First half of the endless sweep: the foreground arc widens from 36 to 324 degrees while
        // its start stays put, and its end listener starts the contraction.
        return ValueAnimator.ofFloat(SWEEP_EXPAND_ANGLE_MIN, SWEEP_EXPAND_ANGLE_MAX).apply {
            mSweepExpanderAnimator = this
            duration = mArcSweepDuration.toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addSweepExpanderUpdateListener()
            addSweepExpanderEndAnimationListener()
        }
    }

    fun getSweepContractorAnimator(): ValueAnimator {
        // Second half of the sweep: narrows the arc back to 36 degrees, and its end listener
        // starts a new expander, so expander and contractor alternate.
        return ValueAnimator.ofFloat(SWEEP_EXPAND_ANGLE_MAX, SWEEP_EXPAND_ANGLE_MIN).apply {
            mSweepContractorAnimator = this
            duration = mArcSweepDuration.toLong()
            interpolator = LinearInterpolator()
            setupSweepContractorListeners()
        }
    }

    private fun getSweepStartAnimator(): ValueAnimator {
        // Runs alongside the contractor with the same duration and linear pacing, moving the start
        // forward by 288 degrees while the sweep shrinks by 288, so the leading end stays fixed:
        // starting from s, start plus sweep equals s + 324 at every moment. Each cycle begins from
        // the current start, so the arc creeps around the ring.
        return ValueAnimator.ofFloat(mForegroundStart, mForegroundStart + SWEEP_EXPAND_ANGLE_MAX - SWEEP_EXPAND_ANGLE_MIN).apply {
            mSweepStartAnimator = this
            setupSweepAnimator()
        }
    }

    /**
     * These functions render the end animations.
     */
    private fun getStrokeFillAnimator(): ValueAnimator {
        // Grows the end paint's stroke from the ring width to half of the rect width plus that
        // stroke; drawEndWithFillCircle pulls the radius in by half the stroke, so the outer edge
        // holds still while the inner edge closes toward the center into a disc.
        mStrokeFillAnimator = getCircleFillAnimator(mEndFillPaint.strokeWidth,
                (mDrawingRectF.width() + mEndFillPaint.strokeWidth) / 2)
        // When the fill finishes and the checkmark flag is set, the checkmark is drawn over the
        // disc; this is how the filled-checkmark ending chains its two stages.
        mStrokeFillAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                when{
                    mEndWithCheckmark -> {
                        startCheckmarkAnimation()
                    }
                }
            }
        })
        return mStrokeFillAnimator
    }

    private fun getCheckmarkAnimator(): ValueAnimator {

        // Feeds the 0 to 1 fraction into mCheckmarkLength, so the checkmark is drawn progressively
        // from its left end.
        mCheckmarkAnimator = getCheckmarkPathAnimator().apply {

            addUpdateListener { animation -> mCheckmarkLength = animation.animatedFraction; doInvalidate() }

        }
        return mCheckmarkAnimator
    }

    private fun getCheckmarkPathAnimator(): ValueAnimator {
        // Bare 0 to 1 timer with no listeners; the checkmark builder adds its own.
        return ValueAnimator.ofFloat(0f, 1f).apply {
            mCheckmarkPathAnimator = this
            duration = mCheckmarkDuration.toLong()
            repeatCount = 0
            interpolator = LinearInterpolator()
        }
    }

    private fun initPaintsForMinimum() {
        // Fresh paints are built from the current colors and the minimum stroke, and
        // setAllStrokeWidths then replaces the ring stroke with the scaled one; the end fill and
        // checkmark paints get their widths only from that step.
        mDotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = mPrimaryColor
        }

        mForegroundRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = mRingMinimumStroke.toFloat()
            strokeCap = Paint.Cap.ROUND
            color = mPrimaryColor
        }

        mBackgroundRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = mRingMinimumStroke.toFloat()
            strokeCap = Paint.Cap.ROUND
            color = mRingBackgroundColor
        }

        mEndFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = mSecondaryColor
        }

        mCheckmarkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            // drawCheckmark resets this color on every frame from the chosen ending.
            color = Color.WHITE
        }
    }

    /**
     * Must run before drawing or starting animations; calling it again rebuilds the paints, which
     * resets any color a running transition has applied.
     */
    fun init(canvasSize: Int) {
        initializeDrawingParameters(canvasSize)
        initializeSweepStarts()
        isInitialized = true
    }

    private fun initializeDrawingParameters(canvasSize: Int) {
        // Ring stroke for this canvas size, clamped to the ring stroke range.
        val strokeWidth = scaledSize(canvasSize.toFloat(), mFieldMinimumSize.toFloat(), mFieldLargeSize.toFloat(),
                mRingMinimumStroke.toFloat(), mRingLargeStroke.toFloat())
        // Far edge of the drawing rect, inset by half a stroke so the stroke stays inside the
        // canvas; a 100 pixel canvas with a 10 pixel stroke gives RectF(5, 5, 95, 95).
        val radius = canvasSize - strokeWidth / 2
        mDrawingRectF = RectF(strokeWidth / 2, strokeWidth / 2, radius, radius)
        initPaintsForMinimum()
        // Must follow initPaintsForMinimum, since that step replaces the paints whose widths are
        // set here.
        setAllStrokeWidths(strokeWidth)
        setCenterXAndY(canvasSize)
    }

    private fun initializeSweepStarts() {
        // The background starts as a full circle and the foreground as empty; the short sequence's
        // expand-ring animator later overwrites the background sweep.
        mBackgroundSweep = 360f
        mForegroundSweep = 0f
    }

    private fun setAllStrokeWidths(strokeWidth: Float) {
        mEndFillPaint.strokeWidth = strokeWidth
        mCheckmarkPaint.strokeWidth = strokeWidth
        mForegroundRingPaint.strokeWidth = strokeWidth
        mBackgroundRingPaint.strokeWidth = strokeWidth
    }

    private fun setCenterXAndY(canvasSize: Int) {
        mCenterX = canvasSize / 2
        mCenterY = mCenterX
    }

    fun stopAnimations() {

        // Each animator is paused, stripped of its listeners and then cancelled; removing the
        // listeners first matters because cancel reports an end, and the end listeners would
        // otherwise start the next stage.
        stopAnimator(mPartialFillAnimator)
        stopAnimator(mDotDelayAnimator)
        stopAnimator(mCheckmarkAnimator)
        stopAnimator(mCheckmarkAnimator)
        stopAnimator(mOnceAroundAnimator)

        stopAnimator(mExpandDotAnimator)
        stopAnimator(mCircleFillAnimator)
        stopAnimator(mColorTransitionAnimator)
        stopAnimator(mStrokeFillAnimator)
        stopAnimator(mSweepStartAnimator)
        stopAnimator(mSweepContractorAnimator)
        stopAnimator(mSweepExpanderAnimator)
        stopAnimator(mInfiniteRotationAnimator)
        stopAnimator(mInitialRotationAnimator)
        stopAnimator(mConnectorAnimator)
        stopAnimator(mDotSizeAnimator)
        stopAnimator(mExpandDotAnimator)
        
        // Sets are cancelled and then ended after their listeners are removed, so their own end
        // callbacks cannot start the following stage.
        stopAnimatorSet(mPreInfiniteAnimatorSet)
        stopAnimatorSet(mProgressCircularShortAnimatorSet)
        stopAnimatorSet(mExpandAnimatorSet)

        isAnimating = false
    }

    private fun stopAnimator(animator : ValueAnimator){
        animator.apply{
            pause()
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
    }

    private fun stopAnimatorSet(animator : AnimatorSet){
            animator.apply {
                pause()
                removeAllListeners()
                cancel()
                end()
            }
    }

    /**
     * This function creates the needed elements in order to draw a checkmark onto the loading graphics
     */
    private fun createCheckmarkPath(canvas: Canvas, circleDiameter: Float, strokeWidth: Float, color : Int) {
        // Rebuilt on every draw from the current canvas and diameter, then measured so that a
        // fraction of its length can be extracted.
        setupCheckmarkPath(canvas, circleDiameter)
        mCheckmarkPathMeasure = PathMeasure(mCheckmarkPath, false)
        mCheckmarkPaint.strokeWidth = strokeWidth
        mCheckmarkPaint.color = color
    }

    private fun setupCheckmarkPath(canvas: Canvas, circleDiameter: Float) {
        mCheckmarkPath = Path().apply {
            // The path is placed relative to the canvas center in steps of the diameter: with
            // diameter 100 on a 100 pixel canvas, it runs from (30, 50) down to (45, 66) and then
            // up to (75, 31), since y grows downward.
            moveTo((canvas.width / 2) - (circleDiameter * .2f), (canvas.height / 2).toFloat()) //start at the far left
            rLineTo(circleDiameter * .15f, circleDiameter * .16f) //draw bottom line
            rLineTo(circleDiameter * .3f, circleDiameter * -.35f) //draw top line
            fillType = Path.FillType.WINDING
        }
    }

/**
 * For the longer animations, we use the variable mLongInitialAnimation to differentiate between the
 * before animation, initial animation, and the full background
**/
    private fun indicatorLongDraw(canvas: Canvas) {
        // Spins by the animated rotation and subtracts 90 degrees, so angle 0 of every arc points
        // to the top instead of the right.
        canvas.rotate(mCanvasRotation - 90f, mCenterX.toFloat(), mCenterY.toFloat())

        when (mLongInitialAnimation) {
            LongInitialAnimation.FullBackground -> {
                this.ringDrawLong(canvas)
            }
            else -> {
                drawInitialDotsAndQuarters(canvas)
            }
        }
    }

    private fun drawInitialDotsAndQuarters(canvas: Canvas){
        // Four passes, each after a further 90 degree turn around the center, repeat one dot or
        // quarter-arc drawing at the four compass points; the four turns add up to 360, leaving
        // the canvas at its starting angle.
        for (i in 0..3) {
            canvas.rotate(90f, mCenterX.toFloat(), mCenterY.toFloat())
            drawLongInitialAnimation(canvas)
        }
    }

    private fun drawLongInitialAnimation(canvas: Canvas) {
        when (mLongInitialAnimation) {
            LongInitialAnimation.Dots -> {
                drawDot(canvas)
            }
            else -> {
                drawArcSweep(canvas)
            }
        }
    }

    /**
     * Entry point for the long indicator: while the layer is Rings, it draws the rotating opening
     * or the full ring, and otherwise the end drawing.
     */
    fun longDraw(canvas: Canvas) {
        when (drawinglayer){
            DrawLayer.Rings-> {
                indicatorLongDraw(canvas)
            }
            else -> {
                drawEndAnimation(canvas)
            }
        }
    }

    /**
     * Entry point for the progress style: it makes the same layer choice as longDraw but without
     * the animated canvas rotation.
     */
    fun progressShortDraw(canvas: Canvas) {
        when (drawinglayer){
            DrawLayer.Rings-> {
               ringDrawShort(canvas)
            }
            else -> {
                drawEndAnimation(canvas)
            }
        }
    }

    private fun drawEndAnimation(canvas: Canvas){
        when(drawinglayer) {
            // The Checkmark layer draws the check, including its filled circle when required;
            // RingFill draws only the growing circle.
            DrawLayer.Checkmark -> {
                drawCheckmarkPath(canvas)
            }
            else -> {
                drawEndWithFillCircle(canvas, mDrawingRectF)
            }
        }
    }

    private fun ringDrawShort(canvas: Canvas) {
        // A fixed quarter turn, so progress starts at the top.
        canvas.rotate(-90f, (canvas.width / 2).toFloat(), (canvas.height / 2).toFloat())
        this.ringDrawLong(canvas)
    }

    private fun ringDrawLong(canvas: Canvas) {
        // The background is drawn first so the foreground arc is painted over it.
        drawBackground(canvas)
        drawForeground(canvas)
    }

    fun startInitialAnimations(continueInfinite: Boolean){
       // Order matters: the rotation and dot state are set before the expand set starts, and that
       // set's end listener begins the chain through connectAnimation and partialFillAnimation.
       initializeAnimationParameters(continueInfinite)
       startExpandAnimationSet()
       isAnimating = true
    }

    private fun initializeAnimationParameters(continueInfinite: Boolean){
        mAutoContinueInfinite = continueInfinite
        mLongInitialAnimation = LongInitialAnimation.Dots
        // Dots are drawn in the ring background color during the opening.
        mDotPaint.color = mRingBackgroundColor
        // The rotation runs on its own clock for the summed stage durations, beside the chained
        // stages.
        mRotationAnimator = getInitialRotationAnimator()
        mRotationAnimator.start()
    }

    private fun startExpandAnimationSet(){
        AnimatorSet().apply {
            val expandAnimatorSet = this
            mExpandAnimatorSet = this

            // Dots move outward and shrink at the same time.
            playTogether(
                    getExpandDotAnimator(),
                    getDotSizeAnimator()
            )
            addExpandAnimationSetEndAnimationListener(expandAnimatorSet)
            start()
        }
    }

    private fun addExpandAnimationSetEndAnimationListener(expandAnimationSet: AnimatorSet) {
        expandAnimationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Next stage: a pause, then the quarter arcs joining.
                connectAnimation()
            }
        })
    }

    private fun partialFillAnimation() {
        // Switches to the full ring drawing: the background ring plus a foreground arc that the
        // partial fill grows from 0 to 36 degrees.
        mLongInitialAnimation = LongInitialAnimation.FullBackground
        mForegroundRingPaint.color = mPrimaryColor

        val animator = partialFillAnimator()

        animator?.start()
    }

    fun startInfiniteAnimation(){
        // Called directly or from the partial fill's end; it replaces any rotation in progress
        // with the endless one and begins the expand/contract loop.
        mLongInitialAnimation = LongInitialAnimation.FullBackground

        // Cancel before reassigning; otherwise the initial rotation would keep writing
        // mCanvasRotation alongside the new one.
        mRotationAnimator.cancel()
        mRotationAnimator = getInfiniteRotationAnimator()
        mRotationAnimator.start()
        val sweepExpander = getSweepExpanderAnimator()
        sweepExpander.start()
        isAnimating = true
    }

    private fun addDotDelayAnimatorEndAnimationListener() {
        mDotDelayAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mLongInitialAnimation = LongInitialAnimation.Quarters
            }
        })
    }

    fun partialFillAnimator(): ValueAnimator? {
        // Grows the foreground from 0 to 36 degrees, the same width the once-around and sweep
        // animations start from.
        val animator = ValueAnimator.ofFloat(0f, SWEEP_EXPAND_ANGLE_MIN).apply {
            mPartialFillAnimator = this
            duration = mPartialFillDuration.toLong()
            repeatCount = 0
            interpolator = LinearInterpolator()

            addPartialFillAnimatorUpdateListener()
            addPartialFillAnimatorEndAnimationListener()
        }
        return animator
    }

    private fun addPartialFillAnimatorUpdateListener() {
        // Each frame pins the start to 0 and sets the sweep, so the arc grows from the top.
        mPartialFillAnimator.addUpdateListener { animation ->
            mForegroundStart = 0f
            mForegroundSweep = animation.animatedValue as Float
            doInvalidate() }
    }

    private fun addPartialFillAnimatorEndAnimationListener() {
        mPartialFillAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Marks the opening done first, so the foregroundSweep setter accepts the stored
                // progress in the call below.
                mInitialAnimationFinished = true
                // Chooses between endless spinning and showing progress; in the short sequence,
                // this listener also runs, before the once-around stage.
                if (mAutoContinueInfinite) {
                    startInfiniteAnimation()
                } else {
                    setLoadingProgress(mProgress, true)
                }
            }
        })
    }

    private fun getColorTransitionAnimator(paint: Paint?): ValueAnimator {
        return ValueAnimator().apply {
            mColorTransitionAnimator = this
            // Fades from the primary to the secondary color; ArgbEvaluator is needed because plain
            // integer interpolation would mix the packed channels.
            mColorTransitionAnimator.setIntValues(mPrimaryColor, mSecondaryColor)
            mColorTransitionAnimator.setEvaluator(ArgbEvaluator())
            mColorTransitionAnimator.duration = mRingColorTransitionDuration.toLong()
            addColorTransistionAnimatorUpdateListener(paint)
        }
    }

    private fun addColorTransistionAnimatorUpdateListener(paint: Paint?) {
        mColorTransitionAnimator.addUpdateListener { animation ->
            if (paint != null) {
                val color = animation.animatedValue as Int
                paint.color = color
                doInvalidate()
            }
        }
    }

    private fun getCircleFillAnimator(startWidth: Float, endWidth: Float): ValueAnimator {
        return ValueAnimator().apply {
            mCircleFillAnimator = this
            mCircleFillAnimator.setFloatValues(startWidth, endWidth)

            mCircleFillAnimator.duration = mEndCircleRadiusDuration.toLong()
            addCircleFillAnimatorUpdateListener()
        }
    }

    private fun addCircleFillAnimatorUpdateListener() {
        // Each frame writes the stroke width directly into mEndFillPaint, which
        // drawEndWithFillCircle reads.
        mCircleFillAnimator.addUpdateListener { animation ->
            mEndFillPaint.strokeWidth = animation.animatedValue as Float
            doInvalidate()}
    }

    private fun addExpandRingAnimatorUpdateListener() {
        mExpandRingAnimator.addUpdateListener { animation ->
            mBackgroundSweep = animation.animatedValue as Float
            doInvalidate()
        }
    }

    private fun addOnceAroundAnimationUpdateListener() {
        mOnceAroundAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mForegroundStart = animation.animatedValue as Float
                mForegroundSweep = SWEEP_EXPAND_ANGLE_MIN
                doInvalidate()
            }

        })
    }

    private fun addOnceAroundAnimationEndAnimationListener() {
        mOnceAroundAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Same finishing steps as the partial fill's non-infinite path.
                mInitialAnimationFinished = true
                setLoadingProgress(mProgress, true)
            }
        })
    }

    fun startProgressCircularShortAnimations() {
        // Three stages run back to back: the ring grows, the foreground partly fills, and the arc
        // travels once around. The partial fill's own end listener also fires here and, with
        // mAutoContinueInfinite false, applies the progress before the last stage.
        AnimatorSet().apply {
            mProgressCircularShortAnimatorSet = this
            playSequentially(
                    getExpandRingAnimator(),
                    partialFillAnimator(),
                    getOnceAroundAnimator()
            )
            this.start()
        }
    }

    private fun connectAnimation(){
        // The pause comes first, so the dots hold still for mExpandDotsDelayDuration before the
        // arcs connect.
        AnimatorSet().apply {
            mPreInfiniteAnimatorSet = this
            playSequentially(
                    getDotDelayAnimator(),
                    getConnectorAnimator()
            )
            addPreInfiniteAnimatorEndAnimationListener()
            start()
        }
    }

    private fun addPreInfiniteAnimatorEndAnimationListener() {
        // The partial fill begins only once both connector stages are done.
        mPreInfiniteAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                partialFillAnimation()
            }
        })
    }

    /**
     * Same value as getLoadingProgress; the setter below stores it without redrawing or checking
     * the range.
     */
    fun getMProgress(): Int { return mProgress }

    fun setMProgress(mProgress: Int) { this.mProgress = mProgress }

    fun isAnimating(): Boolean { return isAnimating }

    /**
     * Only changes the reported flag; no animator is started or stopped.
     */
    fun setAnimating(isAnimating: Boolean) { this.isAnimating = isAnimating }

    fun isInitialized(): Boolean{return isInitialized}

    fun setInitialized(isInitialized: Boolean){this.isInitialized = isInitialized}
/**
 *  These elements draw either the background ring, foreground ring, end circle, or checkmark
 */
    private fun drawDot(canvas: Canvas) {
        // Drawn on the horizontal axis of the already rotated canvas, so each of the four calls
        // lands on a different axis.
        canvas.drawCircle(mCenterX + mXOffset, mCenterY.toFloat(), mDotRadius.toFloat(), mDotPaint)
    }

    private fun drawArcSweep(canvas: Canvas) {
        // Each quarter arc starts at its own rotated zero, so four calls cover four quarters.
        canvas.drawArc(mDrawingRectF, 0f, mArcSweep, false, mBackgroundRingPaint)
    }

    private fun drawBackground(canvas: Canvas) {
        canvas.drawArc(mDrawingRectF, 0f, mBackgroundSweep, false, mBackgroundRingPaint)
    }

    private fun drawForeground(canvas: Canvas) {
        canvas.drawArc(mDrawingRectF, mForegroundStart, mForegroundSweep, false, mForegroundRingPaint)
    }

    private fun drawEndWithFillCircle(canvas: Canvas, canvasRectF: RectF) {
        //stroke is added to account for the distance from the center of the stroke to the edge
        val radius = (canvasRectF.width() + mRingMinimumStroke) / 2 - mEndFillPaint.strokeWidth / 2

        // The outer edge of the stroke stays at (width + mRingMinimumStroke) / 2 as the stroke
        // grows; with width 100, ring stroke 10 and final stroke 55, the radius is 55 - 27.5 =
        // 27.5, so the stroke covers 0 to 55 and the circle is solid.
        canvas.drawCircle(canvasRectF.centerX(), canvasRectF.centerY(),
                radius, mEndFillPaint)
    }

    private fun drawCheckmark(canvas: Canvas, rect: RectF, strokeWidth: Float, lineColor: Int, fraction: Float) {
        // Recreates and remeasures the path on every frame, so it follows the current canvas and
        // rect size.
        createCheckmarkPath(canvas, rect.width(), strokeWidth, lineColor)

        val length = mCheckmarkPathMeasure.length
        val start = 0f
        // The visible length grows with the fraction; for example, 0.5 of a 120 pixel path shows
        // its first 60 pixels.
        val end = length * fraction
        mCheckmarkPartialPath.reset()
        // Passing true makes the segment begin with a move to its first point, so it can be drawn
        // on its own.
        mCheckmarkPathMeasure.getSegment(start, end, mCheckmarkPartialPath, true)
        canvas.drawPath(mCheckmarkPartialPath, mCheckmarkPaint)
    }
/**
 * All of these functions listed individual listeners for the previously defined animations
 */


    private fun addExpandDotAnimatorUpdateListener() {
        // Updates the offset and invalidates on each frame; the dot size animator relies on this
        // redraw.
        mExpandDotAnimator.addUpdateListener { animation ->
            mXOffset = (animation.animatedValue as Int).toFloat()
            doInvalidate()
        }
    }

    private fun doInvalidate() {
        // Only requests a redraw; the actual drawing happens later in the view's draw pass,
        // through longDraw or progressShortDraw.
        mView.invalidate()
    }

    private fun addDotSizeAnimatorUpdateListener() {
        mDotSizeAnimator.addUpdateListener { animation -> mDotRadius = (animation.animatedValue as Int) }
    }

    private fun addConnectorAnimatorUpdateListener() {
        mConnectorAnimator.addUpdateListener { animation ->
            mArcSweep = (animation.animatedValue as Float)
            doInvalidate()
        }
    }

    private fun addInitialRotationAnimatorUpdateListener() {
        // Accelerates from 0 to 720 degrees, so the opening spin speeds up until the infinite
        // rotation takes over.
        mInitialRotationAnimator.addUpdateListener { animation ->
            mCanvasRotation = (animation.animatedValue as Float)
            doInvalidate()
        }
    }

    private fun addInfiniteRotationAnimatorUpdateListener() {
        mInfiniteRotationAnimator.addUpdateListener { animation ->
            mCanvasRotation = (animation.animatedValue as Float)
            doInvalidate()
        }
    }

    private fun addSweepExpanderUpdateListener() {
        mSweepExpanderAnimator.addUpdateListener {animation->
            mForegroundSweep = (animation.animatedValue as Float)
            doInvalidate()
        }
    }

    private fun addSweepExpanderEndAnimationListener() {
        // The contractor and start animators are started together, so the arc's leading end holds
        // still while its tail catches up.
        mSweepExpanderAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                getSweepContractorAnimator().start()
                getSweepStartAnimator().start()
            }
        })
    }

    private fun setupSweepContractorListeners() {
        addSweepContractorUpdateListener()
        addSweepContractorEndAnimationListener()
    }

    private fun addSweepContractorEndAnimationListener() {
        mSweepContractorAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // A new expander each cycle keeps the loop going until stopAnimations strips this
                // listener.
                getSweepExpanderAnimator().start()
            }
        })
    }

    private fun addSweepContractorUpdateListener() {
        mSweepContractorAnimator.addUpdateListener { animation ->
            mForegroundSweep = (animation.animatedValue as Float)
            doInvalidate()
        }
    }

    private fun setupSweepAnimator() {
        // Same duration and linear pacing as the contractor, which keeps the two in step.
        mSweepStartAnimator.apply {
            duration = mArcSweepDuration.toLong()
            repeatCount = 0
            interpolator = LinearInterpolator()

            addUpdateListener { animation ->
                mForegroundStart = animation.animatedValue as Float
                doInvalidate()
            }
        }
    }

/**
 * This is a function that looks for the attributes for loading graphics and sets up the ending type
 */

    fun setEndingAttributes(attrs: AttributeSet?){
        // Reads the endWith attribute as an index into EndsWith.values(), so the attribute value
        // must be a valid ordinal; 0 is used when it is absent.
        val context = mView.context
        val styleArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.IDSLoadingGraphics,
                0, 0)
        val animationOptionIndex = styleArray.getInt(R.styleable.IDSLoadingGraphics_endWith, 0)
        endWith = IDSCheckmarkInterface.EndsWith.values()[animationOptionIndex]
        // The TypedArray must be recycled once it has been read.
        styleArray.recycle()
    }

/**
 * These functions start the end animations, depending on what the attribute was set to
 */
    private fun startCircleFillAnimation() {
        // Switches the layer before starting, so the next frame draws the growing circle rather
        // than the ring.
        drawinglayer = DrawLayer.RingFill
        val strokeFillAnimator = getStrokeFillAnimator()
        strokeFillAnimator.start()
    }

    private fun startCheckmarkAnimation() {
        drawinglayer = DrawLayer.Checkmark
        val mCheckmarkAnimator = getCheckmarkAnimator()
        mCheckmarkAnimator.start()
    }

    private fun startEndAnimation() {
        // Fill takes priority: with both flags set, the fill runs first and its end listener
        // starts the checkmark.
        if (mEndWithFill) {
            startCircleFillAnimation()
        } else if (mEndWithCheckmark) {
            startCheckmarkAnimation()
        } else {
            // With neither flag set, the ring stays and its foreground color fades to the
            // secondary color.
            startFinalColorTransition()
        }
    }

    private fun startFinalColorTransition() {
        val colorTransitionAnimator = getColorTransitionAnimator(mForegroundRingPaint)
        colorTransitionAnimator?.start()
        drawinglayer = DrawLayer.Rings
    }

    private fun drawCheckmarkPath(canvas: Canvas) {
        // With the fill, the check is white over the secondary-colored disc; without it, the check
        // uses the secondary color with nothing else drawn.
        val lineColor = if (mEndWithFill) Color.WHITE else mSecondaryColor
        // The disc is drawn first so the check sits on top.
        if (mEndWithFill) drawEndWithFillCircle(canvas, mDrawingRectF)
        // The check stroke is scaled from the rect width over the dot radius range, not the ring
        // stroke range.
        val strokeWidth = getStrokePixels(mDrawingRectF.width())
        drawCheckmark(canvas, mDrawingRectF, strokeWidth, lineColor, mCheckmarkLength)
    }

    private fun getStrokePixels(canvasSize: Float): Float {
        return scaledSize((canvasSize),mFieldMinimumSize.toFloat(),mFieldLargeSize.toFloat(),
                mDotMinimumRadius.toFloat(), mDotLargeRadius.toFloat())
    }

/**
 * These set of functions are called from outside the library and change variables that are
 * used for the animation that is being shown.
 */

    //This function will decide if it needs to set progress without animation, animate, or ignore set progress
    fun setLoadingProgress(progress: Int, animate: Boolean) {
        // Stored before any checks, so later stages can apply it even when this call draws nothing
        // new.
        mProgress = progress
        if (animate) {
            // animated progress
            if (drawinglayer == DrawLayer.Rings) {
                updateSweep(progress)
            }
        } else {
            // if the load is complete want to draw immediately or animate the fill in as complete
            drawinglayer = DrawLayer.Rings
            updateSweep(progress)
        }
    }

    private fun updateSweep(progress: Int) {
        foregroundSweep = progress
        // Only exactly 100 starts the ending; values above 100 just set a sweep past a full
        // circle.
        if (progress == 100) {
            startEndAnimation()
        }
        // Redraws even when the setter ignored the value.
        doInvalidate()
    }

    fun getLoadingProgress() : Int{ return mProgress}
    /**
     * The property setters below only store values; paints, geometry and animators read them when
     * init or a start method next builds them.
     */
    var color: Int get() = mPrimaryColor; set(colorInt) { mPrimaryColor = colorInt }

    var secondaryColor: Int get() = mSecondaryColor; set(colorInt) { mSecondaryColor = colorInt }

    var ringBackgroundColor: Int get() = mRingBackgroundColor; set(colorInt) { mRingBackgroundColor = colorInt }

    /**
     * Dot radii in pixels feed the dot shrink, the expand offset and the checkmark stroke.
     */
    var dotMinimumRadius: Int get() = mDotMinimumRadius; set(radius) { mDotMinimumRadius = radius }

    var dotLargeRadius: Int get() = mDotLargeRadius; set(radius) { mDotLargeRadius = radius }

    var ringMinimumStroke: Int get() = mRingMinimumStroke; set(stroke) { mRingMinimumStroke = stroke }

    var ringLargeStroke: Int get() = mRingLargeStroke; set(stroke) { mRingLargeStroke = stroke }

    var expandDotsDuration: Int get() = mExpandDotsDuration; set(duration) { mExpandDotsDuration = duration }

    var expandDotsDelayDuration: Int get() = mExpandDotsDelayDuration; set(duration) { mExpandDotsDelayDuration = duration }

    var connectDuration: Int get() = mConnectDuration; set(duration) { mConnectDuration = duration }

    var partialFillDuration: Int get() = mPartialFillDuration; set(duration) { mPartialFillDuration = duration }

    var rotateDuration: Int get() = mRotateDuration; set(duration) { mRotateDuration = duration }

    var ringColorTransitionDuration: Int get() = mRingColorTransitionDuration; set(duration) { mRingColorTransitionDuration = duration }

    var endCircleRadiusDuration: Int get() = mEndCircleRadiusDuration; set(duration) { mEndCircleRadiusDuration = duration }

    var checkmarkDuration: Int get() = mCheckmarkDuration; set(duration) { mCheckmarkDuration = duration }

    var expandRingDuration: Int get() = mExpandRingDuration; set(duration) { mExpandRingDuration = duration }

    var onceAroundDuration: Int get() = mOnceAroundDuration; set(duration) { mOnceAroundDuration = duration }

    var arcSweepDuration: Int get() = mArcSweepDuration; set(duration) { mArcSweepDuration = duration }

    /**
     * Canvas size range for scaledSize; the maximum must exceed the minimum for any interpolation
     * to happen, otherwise every size maps to one end of the range.
     */
    var fieldMinimumSize: Int get() = mFieldMinimumSize; set(size) { mFieldMinimumSize = size }

    var fieldLargeSize: Int get() = mFieldLargeSize; set(size) { mFieldLargeSize = size }

}
