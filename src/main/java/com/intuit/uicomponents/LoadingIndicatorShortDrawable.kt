/*
 * Draws an animated loading indicator of four dots spaced a quarter turn apart around the view's
 * center. Callers set side dimensions, dot sizes and timings before the first draw. That first
 * draw reads the canvas clip bounds, derives the dot radii and travel distance, starts four
 * endlessly repeating animators and draws nothing. Each animator writes one shared field (dot
 * offset, radius, paint color or canvas rotation) and invalidates the host view, so each later
 * draw renders the current values.
 */
package com.intuit.uicomponents

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.intuit.uicomponents.interfaces.IDSAnimationInterface

import kotlin.math.min

/**
 * mView is used only to request a redraw on each animation frame.
 */
internal class LoadingIndicatorShortDrawable(private val mView: View) :
    Drawable(), IDSAnimationInterface {
    /**
     * Current dot radius, written by the size animator as it moves between the center and edge
     * radii.
     */
    private var mDotRadius = 0
    private var mDotRadiusAtCenter = 0
    private var mDotRadiusAtEdge = 0
    private var mCenterX = 0
    private var mCenterY = 0
    private var mCanvasRotation = 0f
    /**
     * Setting either color rebuilds the paint. The color animator reads both values only when it
     * is built, so a change after the animations start leaves the fade range as it was.
     */
    var color = 0
        set(value) {
            field = value
            initColors()
        }
    override var secondaryColor = 0
        set(value) {
            field = value
            initColors()
        }
    private var mXOffset = 0f
    private var sideMinPx = 0f
    private var sideLargePx = 0f
    private var dotCenterMinPx = 0f
    private var dotCenterLargePx = 0f
    private var dotEdgeMinPx = 0f
    private var dotEdgeLargePx = 0f
    /**
     * Durations in milliseconds. The expand time also drives size and color, so those three stay
     * in step; the rotate time is one full turn.
     */
    private var mShortExpandMillis = 600
    private var mShortRotateMillis = 1200
    var isAnimating = true
    private val animatorSet = AnimatorSet()
    private var mDotPaint = Paint()
    /**
     * Negative means unset, and initCanvas then derives it from the drawing size; setDiameter
     * instead sets it to half the given diameter.
     */
    private var mMovementMagnitude = -1
    /**
     * A new Paint replaces the old one each time, so any color the animator had written is reset
     * to the primary color.
     */
    private fun initColors() {
        mDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDotPaint.style = Paint.Style.FILL
        mDotPaint.color = color
    }

    internal fun setDiameter(diameter: Int) {
        this.mMovementMagnitude = diameter / 2
    }

    /**
     * Example: 100x80 bounds give a diameter of 80. With an edge radius of 6, the default travel
     * is 40 - 6 = 34, so a fully expanded dot's outer rim sits 40 from the center, inside the
     * shorter side. The radii must be set before the travel is computed, because it reads
     * mDotRadiusAtEdge.
     */
    private fun initCanvas() {
        val diameter = min(bounds.width(), bounds.height())
        setDotRadii(diameter)
        updateBounds()
        mMovementMagnitude =
            if (mMovementMagnitude < 0) diameter / 2 - mDotRadiusAtEdge else mMovementMagnitude
    }

    @SuppressLint("DrawAllocation")
    override fun draw(canvas: Canvas) {
        if(setupFirstTimeThrough(canvas)) {
            return
        }

        canvas.rotate(mCanvasRotation, mCenterX.toFloat(), mCenterY.toFloat())
        drawFourDotsNinetyDegreesRotated(canvas)
    }

    /**
     * The animated rotation is applied once, and then each dot adds another 90 degrees, so the
     * four dots sit at 90, 180, 270 and 360 degrees past the current angle.
     */
    private fun drawFourDotsNinetyDegreesRotated(canvas: Canvas) {
        for (i in 0..3) {
            canvas.rotate(90f, mCenterX.toFloat(), mCenterY.toFloat())
            drawDot(canvas)
        }
    }

    // On the first draw, takes the canvas bounds, sets up sizes and starts the animations instead of drawing
    private fun setupFirstTimeThrough(canvas: Canvas): Boolean {
        // A zero center marks the uninitialized state. Bounds are taken from the canvas clip so
        // that the sizes match the area actually drawn.
        if(mCenterX == 0) {
            bounds = canvas.clipBounds
            initCanvas()
            startAnimations()
            return true
        }
        return false
    }

    internal fun stopAnimations() {
        isAnimating = false
        animatorSet.removeAllListeners()
        animatorSet.cancel()
        animatorSet.end()
    }

    /**
     * Stored only: these values take effect in setDotRadii on the first draw, just as the dot
     * sizes and durations take effect when the animators are built.
     */
    fun setSideDimensions(sizeMin: Int, sizeLarge: Int) {
        sideMinPx = sizeMin.toFloat()
        sideLargePx = sizeLarge.toFloat()
    }

    /**
     * Each input is doubled before it is stored.
     */
    fun setDotSizes(dotCenterMin: Int, dotCenterLarge: Int, dotEdgeMin: Int, dotEdgeLarge: Int) {
        dotCenterMinPx = (dotCenterMin * 2).toFloat()
        dotCenterLargePx = (dotCenterLarge * 2).toFloat()
        dotEdgeMinPx = (dotEdgeMin * 2).toFloat()
        dotEdgeLargePx = (dotEdgeLarge * 2).toFloat()
    }

    fun setAnimationMillis(expandMillis: Int, rotateMillis: Int) {
        mShortExpandMillis = expandMillis
        mShortRotateMillis = rotateMillis
    }

    /**
     * Center and edge radii come from scaledSize applied to the drawing size, converted from
     * pixels to dp with rounding, then doubled.
     */
    private fun setDotRadii(drawingSize: Int) {
        mDotRadiusAtCenter = Utility.getDPFromPixels(
            LoadingGraphicAnimations.scaledSize(
                drawingSize.toFloat(),
                sideMinPx,
                sideLargePx,
                dotCenterMinPx,
                dotCenterLargePx
            )
        ) * 2
        mDotRadiusAtEdge = Utility.getDPFromPixels(
            LoadingGraphicAnimations.scaledSize(
                drawingSize.toFloat(),
                sideMinPx,
                sideLargePx,
                dotEdgeMinPx,
                dotEdgeLargePx
            )
        ) * 2
    }

    private fun updateBounds() {
        mCenterX = bounds.centerX()
        mCenterY = bounds.centerY()
    }

    /**
     * Moves the dots from the center out to mMovementMagnitude and back, slowing toward each end
     * of the travel. The magnitude is captured when the animator is built.
     */
    fun dotExpandOutwardAnimator(): ValueAnimator {
        val expandAnimator = ValueAnimator.ofInt(0, mMovementMagnitude)
        expandAnimator.duration = mShortExpandMillis.toLong()
        expandAnimator.repeatCount = ValueAnimator.INFINITE
        expandAnimator.repeatMode = ValueAnimator.REVERSE
        expandAnimator.interpolator = DecelerateInterpolator()
        expandAnimator.addUpdateListener { animation: ValueAnimator ->
            mXOffset = (animation.animatedValue as Int).toFloat()
            invalidate()
        }
        return expandAnimator
    }

    /**
     * The radius swings between the center and edge sizes over the same duration as the expansion,
     * so a dot reaches its edge size when it is fully out.
     */
    fun dotSizeAnimator(): ValueAnimator {
        val sizeAnimator = ValueAnimator.ofInt(mDotRadiusAtCenter, mDotRadiusAtEdge)
        sizeAnimator.duration = mShortExpandMillis.toLong()
        sizeAnimator.repeatCount = ValueAnimator.INFINITE
        sizeAnimator.repeatMode = ValueAnimator.REVERSE
        sizeAnimator.addUpdateListener { animation ->
            mDotRadius = animation.animatedValue as Int
            invalidate()
        }
        return sizeAnimator
    }

    /**
     * ArgbEvaluator blends each channel separately, so the fade from color to secondaryColor
     * passes through intermediate colors instead of interpolating the packed int.
     */
    fun dotColorAnimator(): ValueAnimator {
        val colorAnimator = ValueAnimator()
        colorAnimator.setIntValues(color, secondaryColor)
        colorAnimator.setEvaluator(ArgbEvaluator())
        colorAnimator.duration = mShortExpandMillis.toLong()
        colorAnimator.repeatCount = ValueAnimator.INFINITE
        colorAnimator.repeatMode = ValueAnimator.REVERSE
        colorAnimator.addUpdateListener { animation ->
            mDotPaint.color = animation.animatedValue as Int
            invalidate()
        }
        return colorAnimator
    }

    /**
     * RESTART keeps the spin in one direction, and because 360 and 0 are the same angle, the wrap
     * shows no jump.
     */
    fun rotationAnimator(): ValueAnimator {
        val rotationAnimator = ValueAnimator.ofFloat(0f, 360f)
        rotationAnimator.duration = mShortRotateMillis.toLong()
        rotationAnimator.repeatCount = ValueAnimator.INFINITE
        rotationAnimator.repeatMode = ValueAnimator.RESTART
        rotationAnimator.addUpdateListener { animation ->
            mCanvasRotation = animation.animatedValue as Float
            invalidate()
        }
        return rotationAnimator
    }

    /**
     * Builds fresh animators, so each call reads the current sizes, colors and durations.
     */
    internal fun startAnimations() {
        this.isAnimating = true
        animatorSet.playTogether(dotExpandOutwardAnimator(), dotColorAnimator(), dotSizeAnimator(), rotationAnimator())
        animatorSet.start()
    }

    /**
     * Dots are offset only along x; the per-dot canvas rotation spreads them in four directions.
     */
    private fun drawDot(canvas: Canvas) {
        canvas.drawCircle((mCenterX  + mXOffset), mCenterY.toFloat(), mDotRadius.toFloat(), mDotPaint)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Every animator update calls this, which asks the host view to redraw and so to call draw
     * again.
     */
    private fun invalidate() {
        mView.invalidate()
    }

    init {
        initColors()
    }
}
