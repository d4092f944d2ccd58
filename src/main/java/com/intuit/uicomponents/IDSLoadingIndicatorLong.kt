/*
 * A custom View that shows a looping loading graphic. It hands all drawing and animation to a
 * LoadingGraphicAnimations object and sets that object up from theme attributes. At construction
 * it reads the simplified flag and the themed colors, sizes and durations. After the first global
 * layout it re-initializes the animation with the measured width, reapplies the theme values that
 * scale with it, and starts animating 100 ms later. Attaching or becoming visible starts
 * animations, and detaching or hiding stops them. The view measures itself from the smaller of the
 * themed minimum width and height.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.intuit.uicomponents.interfaces.IDSSimplifiedInterface
import kotlin.math.roundToInt

open class IDSLoadingIndicatorLong @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), IDSSimplifiedInterface {

    /**
     * The setter only redraws and relayouts; it does not restart animations, so a new mode is used
     * at the next startAnimations call.
     */
    override var isSimplified: Boolean = false
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }

    /**
     * Property initializers run before the init block, so this instance exists first and is then
     * replaced by initLoadingIndicator.
     */
    internal var animationDesignData = LoadingGraphicAnimations(this)

    init {
        initLoadingIndicator()
        initSimplifiedAttribute(context, attrs)
        // The view has not been measured yet, so measuredWidth is 0 and the scaled dot radii are
        // computed for width 0. They are recomputed after the first layout.
        initAnimationInterface()

        if (isInEditMode) {
            // Set a preview image when showing in Android Studio.
            this.background = ContextCompat.getDrawable(context, R.drawable.ids_indicator_long_preview)
        }
    }

    /**
     * Returns the smaller of the two themed minimums: a width of 40 and a height of 32 give 32.
     * onMeasure and fieldMinimumSize both use this value.
     */
    private fun getMinimumSizeDesignData(): Int {
        val width =  IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_loading_fieldMinimumWidth
        )
        val height =  IDSBaseDesignData.getThemedDimension(
            context, R.attr.ids_loading_fieldMinimumHeight)
        return Math.min(width, height)
    }

    /**
     * Uses the same smaller-of-two rule as the minimum size, but with the large themed dimensions;
     * the result becomes fieldLargeSize.
     */
    private fun getLargeSizeDesignData(): Int {
        val width =  IDSBaseDesignData.getThemedDimension(
            context, R.attr.ids_loading_fieldLargeWidth)
        val height =  IDSBaseDesignData.getThemedDimension(
            context, R.attr.ids_loading_fieldLargeHeight)
        return Math.min(width, height)
    }

    val isAnimating: Boolean
        get() {
            return animationDesignData.isAnimating()
        }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimationsDelayedAfterViewAppears()
    }

    /**
     * Only changes to this view's own visibility are handled; any other visibility value matches
     * no branch and is ignored.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (changedView == this) {
            when (visibility) {
                View.VISIBLE -> startAnimations()
                View.INVISIBLE, View.GONE -> stopAnimations()
            }
        }
    }

    fun initLoadingIndicator() {
        animationDesignData = LoadingGraphicAnimations(this)
    }

    /**
     * The listener removes itself on its first callback, so it runs once per attach, and each
     * attach registers a new one.
     */
    private fun startAnimationsDelayedAfterViewAppears() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                // measuredWidth is only meaningful after layout, so both the animation setup and
                // the width-scaled theme values are redone here.
                animationDesignData.init(this@IDSLoadingIndicatorLong.measuredWidth)
                initAnimationInterface()
                // Start shortly after the first layout has been measured.
                Handler(Looper.getMainLooper()).postDelayed({
                    startAnimations()
                },100)
            }
        })
    }

    /**
     * Does nothing until the animation reports it is initialized, so a visibility change before
     * the first layout starts nothing.
     */
    internal fun startAnimations() {
        animationDesignData.let {
            if (it.isInitialized()){
                if (isSimplified){
                    startSimplifiedAnimation()
                } else {
                    it.startInitialAnimations(true)
                }
            }
        }
    }

    private fun startSimplifiedAnimation() {
        animationDesignData.let{
            // Re-initializes with the current measured width before starting the endless
            // animation.
            it.init(measuredWidth)
            it.startInfiniteAnimation()
        }
    }

    private fun stopAnimations() {
        animationDesignData.let {
            it.stopAnimations()
        }
    }


    fun initAnimationInterface() {
        animationDesignData.let {
            it.color = IDSBaseDesignData.getThemedColor(
                context, R.attr.ids_loading_ringPrimaryColor)

            it.secondaryColor = IDSBaseDesignData.getThemedColor(
                context, R.attr.ids_loading_ringSecondaryColor
            )

            it.ringBackgroundColor = IDSBaseDesignData.getThemedColor(
                context, R.attr.ids_loading_ringInitialColor)

            // scaledSize receives the measured width, the minimum and large field widths, and the
            // minimum and large radii for that width range. Its float result is rounded to whole
            // pixels.
            it.dotMinimumRadius = LoadingGraphicAnimations.scaledSize(
                measuredWidth.toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_fieldMinimumWidth).toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_fieldLargeWidth).toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_dotMinimumEdgeRadius).toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_dotLargeEdgeRadius).toFloat()
            ).roundToInt()

            it.dotLargeRadius = LoadingGraphicAnimations.scaledSize(
                measuredWidth.toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_fieldMinimumWidth
                ).toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_fieldLargeWidth).toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_dotMinimumCenterRadius).toFloat(),
                IDSBaseDesignData.getThemedDimension(
                    context, R.attr.ids_loading_dotLargeCenterRadius).toFloat()
            ).roundToInt()

            it.ringMinimumStroke = IDSBaseDesignData.getThemedDimension(
                context, R.attr.ids_loading_ringMinimumStroke).toFloat().roundToInt()

            it.ringLargeStroke = IDSBaseDesignData.getThemedDimension(
                context, R.attr.ids_loading_ringLargeStroke).toFloat().roundToInt()

            // The themed float is multiplied by 1000 and rounded, so 0.35 becomes 350; each
            // duration below is derived the same way.
            it.expandDotsDuration = (IDSBaseDesignData.getThemedFloat(
                context, R.attr.ids_loading_animationExpandDotsDuration
            ) * 1000).roundToInt()
            it.expandDotsDelayDuration = ( IDSBaseDesignData.getThemedFloat(
                context, R.attr.ids_loading_animationExpandDotsDelayDuration) * 1000
            ).roundToInt()

            it.connectDuration = ( IDSBaseDesignData.getThemedFloat(
                context, R.attr.ids_loading_animationConnectDuration) * 1000
            ).roundToInt()

            it.partialFillDuration = ( IDSBaseDesignData.getThemedFloat(
                context, R.attr.ids_loading_animationPartialFillDuration) * 1000
                    ).roundToInt()

            it.rotateDuration = ( IDSBaseDesignData.getThemedFloat(
                context, R.attr.ids_loading_animationRotateDuration) * 1000
                    ).roundToInt()

            it.arcSweepDuration = ( IDSBaseDesignData.getThemedFloat(
                context, R.attr.ids_loading_animationArcSweepDuration) * 1000
                    ).roundToInt()

            it.fieldMinimumSize = getMinimumSizeDesignData()

            it.fieldLargeSize  = (getLargeSizeDesignData())
        }
    }

    private fun initSimplifiedAttribute(context: Context, attributeSet: AttributeSet?) {
        // Without XML attributes, isSimplified keeps its default of false.
        if (attributeSet == null) return

        val simplifiedAttributeSet =  context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.IDSLoadingGraphics,
            0,
            0
        )
        // The current value serves as the default, and assigning it runs the setter's invalidate
        // and requestLayout during construction.
        isSimplified =
            simplifiedAttributeSet.getBoolean(
            R.styleable.IDSLoadingGraphics_simplified,
            isSimplified)
        // The TypedArray is recycled once the flag is read, because it is not used again.
        simplifiedAttributeSet.recycle()
    }


    override fun onDraw(canvas: Canvas) {
        // longDraw on the animation object does all of the rendering.
        animationDesignData.longDraw(canvas)
    }

     override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both sides are resolved from the same minimum size. With a minimum of 32, an AT_MOST
        // spec of 100 gives 32, an EXACTLY spec of 100 gives 100, and UNSPECIFIED gives 32.
        setMeasuredDimension(resolveSize(getMinimumSizeDesignData(), widthMeasureSpec),
            resolveSize(getMinimumSizeDesignData(), heightMeasureSpec))
    }

}
