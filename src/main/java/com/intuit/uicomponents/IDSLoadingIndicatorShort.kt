/*
 * Reads colors, sizes and durations from the theme into a LoadingIndicatorShortDrawable and draws
 * it in onDraw. Visibility and attachment changes start or stop that drawable. A restart swaps in
 * a fresh drawable, so initDesignData has to run again on each new one.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

/**
 * Short loading indicator: four rotating dots drawn by LoadingIndicatorShortDrawable, sized and
 * timed from the ids_loading_* theme values. It animates while visible and attached.
 */
open class IDSLoadingIndicatorShort @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * This is a var because restartAnimations replaces the drawable rather than resetting it.
     */
    private var indicatorDrawable = LoadingIndicatorShortDrawable(this)

    init {
        initDesignData()
    }

    val isAnimating: Boolean
        get() = indicatorDrawable.isAnimating

    private fun initDesignData() {
        indicatorDrawable.color = IDSBaseDesignData.getThemedColor(context, R.attr.ids_loading_ringPrimaryColor)
        indicatorDrawable.secondaryColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_loading_ringSecondaryColor)
        indicatorDrawable.setSideDimensions(
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_fieldMinimumWidth),
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_fieldLargeWidth))
        indicatorDrawable.setDotSizes(
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotMinimumCenterRadius),
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotLargeCenterRadius),
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotMinimumEdgeRadius),
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotLargeEdgeRadius))
        // The themed durations are scaled by 1000 into milliseconds and rounded, so 0.75 becomes
        // 750.
        indicatorDrawable.setAnimationMillis(
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationExpandDuration) * 1000).roundToInt(),
            (IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationRotateDuration) * 1000).roundToInt())
    }

    private fun restartAnimations() {
        indicatorDrawable.stopAnimations()
        // A new drawable measures itself and starts its animators on the next draw.
        indicatorDrawable = LoadingIndicatorShortDrawable(this)
        initDesignData()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        indicatorDrawable.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize handles each mode differently: it keeps the themed size when the spec is
        // unspecified, caps it when the spec is at most a limit, and takes the given size when the
        // spec is exact. Width and height are resolved separately.
        val size = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_fieldMinimumWidth)
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes of ancestors also arrive here, but only this view's own changes start
        // or stop the drawable.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                // This restarts only when the drawable is idle, so a repeated VISIBLE does not
                // replace a running drawable.
                if (!indicatorDrawable.isAnimating) restartAnimations()
            } else {
                indicatorDrawable.stopAnimations()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        indicatorDrawable.stopAnimations()
    }
}
