package com.intuit.spc.authorization.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem

/**
 * The "one account" banner: the app name over the logos of the account. The logos' art is missing, so each logo is a
 * plain placeholder: one solid circle, in a colour of its own.
 */
class OneIntuitAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Removes all child views first, so each call replaces the banner rather than adding to it.
     */
    fun configure(logoOrdinals: IntArray, appName: String?, animate: Boolean) {
        removeAllViews()
        addView(TextView(context).apply { text = appName })
        val items = OneIntuitAccountLogoItem.values()
        val logos = LinearLayout(context).apply { gravity = Gravity.CENTER }
        // 24dp in pixels. E.g. at density 2.0 a circle is 48 px wide, with 12 px margins.
        val size = (24 * resources.displayMetrics.density).toInt()
        // Ordinals outside the OneIntuitAccountLogoItem range are dropped without error.
        logoOrdinals.filter { it in items.indices }.forEach { ordinal ->
            logos.addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Hues are spread evenly over the enum. With 3 items, ordinals 0, 1 and 2 get
                    // hues 0, 120 and 240.
                    setColor(Color.HSVToColor(floatArrayOf(ordinal * 360f / items.size, 0.8f, 0.8f)))
                }
            }, LayoutParams(size, size).apply { setMargins(size / 4, size / 4, size / 4, size / 4) })
        }
        addView(logos)
        if (animate) {
            // Fades the whole banner in, starting from fully transparent.
            alpha = 0f
            animate().alpha(1f).start()
        }
    }
}
