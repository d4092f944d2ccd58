/*
 * Tells a RecyclerView diff which document rows are the same item, by matching system-attribute
 * ids, and whether a matched row must be rebound.
 */
package com.intuit.smartdocs.adapters

import androidx.recyclerview.widget.DiffUtil
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source

class DocumentListDiffCallback : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as Source).systemAttributes?.id == (newItem as Source).systemAttributes?.id
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        oldItem as Source
        newItem as Source
        // A document missing either attribute group never counts as unchanged, so it is always
        // rebound.
        return oldItem.commonAttributes != null &&
                oldItem.commonAttributes == newItem.commonAttributes &&
                oldItem.systemAttributes != null &&
                oldItem.systemAttributes == newItem.systemAttributes
    }
}
