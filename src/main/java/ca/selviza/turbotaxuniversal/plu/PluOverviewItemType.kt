package ca.selviza.turbotaxuniversal.plu

import android.view.View

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.plu.vh.OverviewSkuViewHolder
import ca.selviza.turbotaxuniversal.plu.vh.OverviewTextViewHolder
import ca.selviza.turbotaxuniversal.plu.vh.OverviewViewHolder

/**
 * Ordinals are the adapter's view types, so reordering entries changes which layout each presenter
 * type maps to.
 */
enum class PluOverviewItemType(val resId: Int, val create: (View) -> OverviewViewHolder<*>) {
    /** A text headline**/
    TEXT_HEADLINE(R.layout.vh_plu_overview_headline, ::OverviewTextViewHolder),
    /** A text subtitle**/
    TEXT_SUBTITLE(R.layout.vh_plu_overview_subtitle, ::OverviewTextViewHolder),
    /** A text description**/
    TEXT_DESC(R.layout.vh_plu_overview_desc, ::OverviewTextViewHolder),
    /** A SKU preview**/
    SKU(R.layout.vh_plu_overview_sku, ::OverviewSkuViewHolder),
    /** A buffer at the bottom of list**/
    BUFFER(R.layout.vh_plu_overview_buffer, { OverviewViewHolder<Any>(it) }),
}
