/*
 * Draws one upload row from a DocumentApiState in one of three modes chosen by status: cancelled
 * shows a struck-through name and an info icon, error shows an error icon with a message from
 * getErrorString, and any other status shows circular progress. Every branch sets the visibility
 * of all four status views and the name's paint flags, so a recycled row does not keep the look of
 * an earlier state. While progress is below 100, a cancel button asks UploadDocumentsWidget to
 * cancel the upload by widget id and entry id.
 */
package com.intuit.smartdocs.adapters

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.intuit.fdp.android.documentservice.service.UploadDocumentService
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.smartdocs.R
import com.intuit.smartdocs.widgets.UploadDocumentsWidget
import com.intuit.uicomponents.IDSProgressCircularShort
import kotlin.NoWhenBranchMatchedException

class UploadViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    private val docProgress: IDSProgressCircularShort = view.findViewById(R.id.doc_progress)
    private val docName: TextView = view.findViewById(R.id.doc_name)
    private val docError: TextView = view.findViewById(R.id.doc_error)
    private val docStatusIcon: ImageView = view.findViewById(R.id.doc_status)
    private val docActionCancel: ImageView = view.findViewById(R.id.doc_action_cancel)

    fun bindTo(documentUploadApiState: DocumentApiState, widgetId: String) {
        docName.text = documentUploadApiState.name
        if (documentUploadApiState.documentApiStatus == DocumentApiStatus.UPLOAD_CANCELLED) {
            // Assigning rather than adding the flag replaces any earlier paint flags; the other
            // branches assign anti-aliasing only, which removes the strike-through.
            docName.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            docStatusIcon.setImageResource(R.drawable.sd_ic_info)
            docStatusIcon.visibility = View.VISIBLE
            docProgress.visibility = View.GONE
            docError.visibility = View.GONE
            docActionCancel.visibility = View.GONE
        } else if (documentUploadApiState.documentApiStatus == DocumentApiStatus.UPLOAD_ERROR) {
            docName.paintFlags = Paint.ANTI_ALIAS_FLAG
            docError.text = getErrorString(documentUploadApiState)
            docStatusIcon.setImageResource(R.drawable.sd_ic_error)
            docStatusIcon.visibility = View.VISIBLE
            docProgress.visibility = View.GONE
            docError.visibility = View.VISIBLE
            docActionCancel.visibility = View.GONE
        } else {
            docName.paintFlags = Paint.ANTI_ALIAS_FLAG
            // a missing progress value counts as 0%
            val progress = documentUploadApiState.progressPercent ?: 0
            // Example: progress 40 shows the cancel button and sets its listener; progress 100
            // hides it.
            if (progress < 100) {
                docActionCancel.visibility = View.VISIBLE
                docActionCancel.setOnClickListener {
                    UploadDocumentsWidget.cancelUpload(widgetId, documentUploadApiState.id)
                }
            } else {
                docActionCancel.visibility = View.GONE
            }
            // The second argument is true for any value other than 100, so 40 gives (40, true) and
            // 100 gives (100, false).
            docProgress.loadingProgress(progress, progress != 100)
            docProgress.visibility = View.VISIBLE
            docStatusIcon.visibility = View.GONE
            docError.visibility = View.GONE
        }
    }

    /**
     * Returns the generic upload error text when no userError is set, and otherwise maps each
     * FileCheckError to its own message string from the row's context.
     */
    private fun getErrorString(documentUploadApiState: DocumentApiState): String {
        return if (documentUploadApiState.userError == null) {
            view.context.getString(R.string.upload_error_msg)
        } else {
            return when (documentUploadApiState.userError) {
                UploadDocumentService.FileCheckError.INVALID_TYPE -> view.context.getString(R.string.filename_invalid_type)
                UploadDocumentService.FileCheckError.LONG_NAME -> view.context.getString(R.string.filename_long_name)
                UploadDocumentService.FileCheckError.ZERO_SIZE -> view.context.getString(R.string.filename_empty)
                UploadDocumentService.FileCheckError.LARGE_FILE -> view.context.getString(R.string.filename_large_size)
                UploadDocumentService.FileCheckError.INVALID_EXTENTION -> view.context.getString(R.string.filename_invalid_ext)
                null -> throw NoWhenBranchMatchedException()
            }
        }
    }

}
