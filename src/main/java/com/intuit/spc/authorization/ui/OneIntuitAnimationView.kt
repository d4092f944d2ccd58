package com.intuit.spc.authorization.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem

/**
 * The "one account" banner: the app name over the product names of the account.
 */
class OneIntuitAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    fun configure(logoOrdinals: IntArray, appName: String?, animate: Boolean) {
        removeAllViews()
        addView(TextView(context).apply { text = appName })
        val items = OneIntuitAccountLogoItem.values()
        val products = logoOrdinals.filter { it in items.indices }.joinToString(" \u00b7 ") {
            items[it].name.removePrefix("LOGO_ITEM_").lowercase().replaceFirstChar { c -> c.uppercase() }
        }
        addView(TextView(context).apply { text = products })
        if (animate) {
            alpha = 0f
            animate().alpha(1f).start()
        }
    }
}
