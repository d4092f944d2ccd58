/*
 * Holds the views of one document row and fills them from a Source: the name, a description built
 * by the supplied formatter, a note icon when the document has a description, and optionally a tap
 * action that asks the listener to preview the document and logs an analytics event.
 */
package com.intuit.smartdocs.adapters

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.smartdocs.R
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.DocumentAction
import com.intuit.smartdocs.helpers.DocumentActionListener
import com.intuit.uicomponents.IDSLoadingIndicatorShort

class DocumentViewHolder(
        val view: View,
        private val descFormatter: ((Source) -> String)?,
        val actionListener: DocumentActionListener,
        val widgetId: String? = null) : RecyclerView.ViewHolder(view) {
    var docName: TextView = view.findViewById(R.id.smartdocs_doc_item_name)
    var thumbnailImageView: ImageView = view.findViewById(R.id.smartdocs_doc_thumbnail)

    var docDescription: TextView = view.findViewById(R.id.smartdocs_doc_item_description)
    var thumbnailProgressBar: IDSLoadingIndicatorShort = view.findViewById(R.id.smartdocs_thumbnail_loader_progress)
    var overflow: ImageButton = view.findViewById(R.id.smartdocs_list_overflow)

    fun bindTo(source: Source) {
        // Falls back to "No name" both when the name is null and when commonAttributes itself is
        // null.
        docName.text = (if (source.commonAttributes?.name != null) {
            source.commonAttributes?.name
        } else {
            "No name"
        })
        // The formatter is nullable but forced here, so any holder that is bound must be built
        // with a formatter or this throws a NullPointerException.
        docDescription.text = descFormatter!!(source)

        // show the note icon for documents that have a description
        source.commonAttributes?.description?.let {
            // The let block returns Unit, so the clearing branch after the elvis runs only when
            // the description is null; clearing matters because a recycled row may still show the
            // icon from an earlier document.
            docName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_note, 0)
        } ?: docName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        // Without a widgetId this method installs no click handler on the row.
        if (widgetId != null) {
            view.setOnClickListener {
                actionListener.onAction(DocumentAction.PREVIEW, source)
                AnalyticsHelper.trackListEvent("TapRowToOpenDetails")
            }
        }
    }
}
