/*
 * Supplies the four views that SkuViewHolder fills by looking each one up by id, and adds no
 * binding of its own.
 */
package ca.selviza.turbotaxuniversal.plu.vh

import android.view.View
import android.widget.TextView

import ca.selviza.turbotax.mobile.R

class OverviewSkuViewHolder(root: View) : SkuViewHolder(root) {

    override val colorBarView: View?
        get() = itemView.findViewById(R.id.color_bar)
    override val priceView: TextView?
        get() = itemView.findViewById(R.id.price)
    override val titleView: TextView?
        get() = itemView.findViewById(R.id.sku_title)
    override val strikeThroughPriceView: TextView?
        get() = itemView.findViewById(R.id.price_strike_through)
}
