/*
 * Shows a list of upload progress entries: rows are inflated from the upload progress layout,
 * compared with UploadProgressListDiffCallback, and bound as DocumentApiState together with the
 * adapter's widgetId, which defaults to "NA".
 */
package com.intuit.smartdocs.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.smartdocs.R

class UploadProgressListAdapter(private val widgetId: String = "NA") : ListAdapter<Any, UploadViewHolder>(
        UploadProgressListDiffCallback()
) {


    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): UploadViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.upload_progress_list_item, parent, false)
        return UploadViewHolder(view)

    }

    /**
     * Items are typed Any; anything other than DocumentApiState fails this cast.
     */
    override fun onBindViewHolder(
            holder: UploadViewHolder,
            position: Int
    ) = holder.bindTo(getItem(position) as DocumentApiState, widgetId)
}
