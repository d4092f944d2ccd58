/*
 * Binds an overview text row whose root view is itself a TextView, taking the text and color from
 * the item's resource ids.
 */
package ca.selviza.turbotaxuniversal.plu.vh

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import ca.selviza.turbotaxuniversal.models.PluOverviewText
import ca.selviza.turbotaxuniversal.plu.PluContract

class OverviewTextViewHolder(root: View) : OverviewViewHolder<PluOverviewText>(root),
    PluContract.OverviewText {
    override fun bind(data: PluOverviewText) {
        (itemView as? TextView)?.apply {
            setText(data.textRes)
            setTextColor(ContextCompat.getColor(context, data.textColorRes))
        }
    }
}
