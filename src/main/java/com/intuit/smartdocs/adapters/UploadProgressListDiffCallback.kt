/*
 * Diffs upload progress rows: entries with equal ids are the same row, and a row is redrawn only
 * when its progress, status or error changes.
 */
package com.intuit.smartdocs.adapters

import androidx.recyclerview.widget.DiffUtil
import com.intuit.fdp.android.documentservice.utils.DocumentApiState

class UploadProgressListDiffCallback : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as DocumentApiState).id == (newItem as DocumentApiState).id
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        oldItem as DocumentApiState
        newItem as DocumentApiState
        // The name is not compared, so a name change alone does not rebind the row.
        return oldItem.progressPercent == newItem.progressPercent
                && oldItem.documentApiStatus == newItem.documentApiStatus
                && oldItem.error == newItem.error
    }
}
