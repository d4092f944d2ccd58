/*
 * Binds the parts shared by SKU cards. It colors the bar and price with the SKU group's primary
 * color, shows the live price, shows or hides the struck-through price, toggles the recommend
 * group and sizes the title. Subclasses supply the views through the four abstract properties, and
 * any view that is null is skipped.
 */
package ca.selviza.turbotaxuniversal.plu.vh

import android.content.res.ColorStateList
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.utils.SkuGroup
import ca.selviza.turbotaxuniversal.models.PluSkuWrapper
import ca.selviza.turbotaxuniversal.plu.PluContract

abstract class SkuViewHolder(root: View) : OverviewViewHolder<PluSkuWrapper>(root),
    PluContract.SkuView {

    // The strike-through paint flag only needs to be applied once per holder
    private var hasSetStrikeThroughPaint = false

    override fun bind(data: PluSkuWrapper) {
        if (!hasSetStrikeThroughPaint) {
            hasSetStrikeThroughPaint = true
            // The flag is set even when this view is null, so a null here means the strike-through
            // is never applied later.
            strikeThroughPriceView?.let {
                it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
        val color = ContextCompat.getColor(itemView.context, data.sku.group.primaryColorRes)
        colorBarView?.backgroundTintList = ColorStateList.valueOf(color)
        priceView?.text = data.livePrice
        // An empty strike-through string hides the view, and any other value shows it with that
        // text.
        if (data.strikeThroughPrice.isEmpty()) {
            strikeThroughPriceView?.visibility = View.GONE
        } else {
            strikeThroughPriceView?.visibility = View.VISIBLE
            strikeThroughPriceView?.text = data.strikeThroughPrice
        }
        priceView?.setTextColor(color)
        titleView?.setText(data.sku.titleResId)
        // The lookup may return null when the layout has no recommend group, and then visibility
        // is left alone.
        val recommend = itemView.findViewById<Group>(R.id.recommend)
        if (data.isRecommended) recommend?.visibility = View.VISIBLE
        else recommend?.visibility = View.GONE

        // Pixel dimensions are divided by the density before being applied as scaled text size
        val density = itemView.resources.displayMetrics.density
        // For example, a 24 px dimension at density 2.0 becomes a text size of 12. DIY titles use
        // the larger dimension, and every other group uses the small one.
        if (data.sku.group == SkuGroup.DIY) {
            titleView?.setTextSize(
                itemView.resources.getDimension(ca.selviza.tto.mobile.R.dimen.text_size_plu_sku_name) / density
            )
        } else {
            titleView?.setTextSize(
                itemView.resources.getDimension(ca.selviza.tto.mobile.R.dimen.text_size_plu_sku_name_small) / density
            )
        }
    }

    /**
     * Each subclass returns these from its own layout, and bind reads them on every call.
     */
    abstract val priceView: TextView?
    abstract val colorBarView: View?
    abstract val titleView: TextView?
    abstract val strikeThroughPriceView: TextView?
}
