/*
 * Generic base for overview list holders; its bind does nothing, so every subclass that shows data
 * must override it.
 */
package ca.selviza.turbotaxuniversal.plu.vh

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ca.selviza.turbotaxuniversal.plu.PluContract

open class OverviewViewHolder<T>(root: View) : RecyclerView.ViewHolder(root),
    PluContract.PluItemView<T> {

    override fun bind(data: T) {
        // override me
    }
}
