/*
 * Extends the AppCompat seek bar to draw an optional tick drawable, read from styled attributes,
 * at each step from 0 to max after the normal drawing. The constructor sets horizontal padding
 * from the thumb width, and onDraw lays the ticks across that padded track.
 */
package ca.selviza.turbotaxuniversal.appshell.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

import com.airbnb.lottie.R

class TTUSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var mTickMark: Drawable? = null

    init {
        val array: TypedArray? = attrs?.let {
            // Without an AttributeSet the array stays null, no tick drawable is set and no ticks
            // are drawn.
            context.obtainStyledAttributes(attrs, ca.selviza.turbotax.mobile.R.styleable.TTUSeekBar, defStyleAttr, 0)
        }
        try {
            // Recycling in finally releases the array even if reading the drawable throws.
            mTickMark = array?.getDrawable(0)
        } finally {
            array?.recycle()
        }
        // Half the thumb width replaces any start and end padding, so the thumb stays inside the
        // view at either end.
        val thumbOffset = thumb.intrinsicWidth / 2
        setPaddingRelative(thumbOffset, paddingTop, thumbOffset, paddingBottom)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTtuTickMarks(canvas)
    }

    private fun drawTtuTickMarks(canvas: Canvas) {
        if (mTickMark != null) {
            val max = max
            if (max > 1) {
                val w = mTickMark!!.intrinsicWidth
                // Bounds from -h to h centre the tick on the mid-height line; a negative intrinsic
                // height gives a 2 px tall tick.
                val h: Int = if (mTickMark!!.intrinsicHeight >= 0) {
                    mTickMark!!.intrinsicHeight / 2
                } else {
                    1
                }
                mTickMark!!.setBounds(0, -h, w, h)
                val available = width - paddingStart - paddingEnd - w
                // Example: width 500, padding 20 each side, tick width 10 gives available 450; max
                // 5 gives spacing 90, so ticks sit at x 0, 90, ..., 450 past paddingStart.
                val spacing = available.toFloat() / max.toFloat()
                val countSave = canvas.save()
                canvas.translate(paddingStart.toFloat(), height.toFloat() / 2)
                // One tick per step, skipping the step under the current progress
                for (i in 0..max) {
                    if (i != progress) {
                        mTickMark!!.draw(canvas)
                    }
                    // Stepping even past a skipped tick keeps later ticks in place.
                    canvas.translate(spacing, 0f)
                }
                canvas.restoreToCount(countSave)
            }
        }
    }
}
