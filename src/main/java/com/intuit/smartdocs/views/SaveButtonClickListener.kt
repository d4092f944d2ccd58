/*
 * Handles a tap on the document details save button by locking the edit form behind a progress
 * overlay, sending the modified common attributes through the fragment's update service, and
 * reporting the outcome. The click path starts the "EditDocument" performance action and emits the
 * started analytic and EDIT_STARTED event. The service callback later moves to the UI thread to
 * unlock the form, end that performance action and emit the done or error event. Shared state
 * lives on the fragment: updatingProgressOn brackets the request, and only a success replaces
 * source.commonAttributes and clears the four edit flags.
 */
package com.intuit.smartdocs.views

import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentState
import com.intuit.fdp.android.documentservice.utils.DocumentStateType
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.smartdocs.R
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.DocumentEditScreenCustomization
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.helpers.ProductThemes
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.helpers.submitEventCallback
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.widgets.DocumentListWidget

// Save button click listener. Collects the edited document attributes
// and saves them through the update document service.
class SaveButtonClickListener(private val fragment: DocumentDetailsDialogFragment) :
    View.OnClickListener {
    /**
     * The editedProps captured during this click are reused by the callback, so every event
     * payload describes exactly what was sent.
     */
    override fun onClick(v: View?) {
        // Raised before the save button is refreshed and cleared first thing in the callback, so
        // it stays true while the request is pending.
        fragment.updatingProgressOn = true
        PerformanceHelper.actionStartList("EditDocument")
        fragment.enableDisableSaveButton()
        val progressView = fragment.requireView()
            .findViewById<FrameLayout>(R.id.sd_doc_edit_progress_view)
        progressView.visibility = View.VISIBLE

        // Apply all the updated props from the edit views
        val editedProps = fragment.commonAttributesFromModifiedProps()
        // The service is built from the same editedProps object that a success later stores into
        // source.
        val service = fragment.updateDocumentService(editedProps)
        // Inputs stay disabled until the callback re-enables them, whatever the outcome.
        fragment.disableEnableInputFields(false)

        // The flag is cleared on whatever thread delivers the callback, while all view work is
        // posted through runOnUiThread.
        service.updateDocument { updatedDocument, updateFailureReason ->
            fragment.updatingProgressOn = false

            fragment.requireActivity().runOnUiThread {
                val progressView = fragment.requireView()
                    .findViewById<FrameLayout>(R.id.sd_doc_edit_progress_view)
                progressView.visibility = View.GONE
                fragment.disableEnableInputFields(true)
                // Replace the source document attributes with the edited ones.
                if (updatedDocument != null) {
                    fragment.sourceModified = true
                    // from keeps the pre-save attributes for the EDIT_DONE event before source is
                    // overwritten with the edited ones.
                    val from = fragment.source.commonAttributes
                    fragment.source.commonAttributes = editedProps
                    // Rebuilds the tax year field from the updated source; the casts require the
                    // store state for widgetId to hold both the customization and theme input
                    // props, otherwise they throw.
                    if (fragment.docTaxYearEdited) {
                        fragment.createDocTaxYearField(
                            SmartDocsStore.state(fragment.widgetId)?.inputProps?.get("documentEditScreenCustomization") as DocumentEditScreenCustomization,
                            fragment.source,
                            SmartDocsStore.state(fragment.widgetId)?.inputProps?.get("theme") as ProductThemes
                        )
                    }

                    // Only a success clears the edit flags, so on failure the fields remain marked
                    // as edited.
                    fragment.docNameEdited = false
                    fragment.docTaxYearEdited = false
                    fragment.docTypeEdited = false
                    fragment.docNoteEdited = false

                    val snackbar = Snackbar.make(
                        fragment.requireView().findViewById<CoordinatorLayout>(R.id.sd_doc_details_layout),
                        R.string.edit_success,
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.show()

                    val analyticEditSuccess: MutableMap<String, String> = HashMap()
                    analyticEditSuccess["Screen"] = "doc_details"
                    AnalyticsHelper.trackListEvent(
                        "DocumentEditedSuccess",
                        analyticEditSuccess
                    )
                    // Closes the action started in onClick with SUCCESS; the EDIT_DONE event below
                    // asserts with !! that the previous attributes and their name are non-null.
                    PerformanceHelper.actionEndList(
                        "EditDocument",
                        CIStatus.SUCCESS, degraded = false
                    )

                    // Event submission.
                    submitEventCallback(
                        fragment.widgetId,
                        "DocumentDetailsWidget",
                        SmartDocsEvents.EVENT_DOCUMENT_EDIT,
                        listOf(
                            DocumentState(
                                DocumentStateType.EDIT_ACTION,
                                name = from?.name!!,
                                documentApiStatus = DocumentApiStatus.EDIT_DONE,
                                docId = fragment.source.systemAttributes!!.id,
                                editPreviousCommonAttributes = from!!.deepCopy(),
                                editNewCommonAttributes = editedProps.deepCopy()
                            )
                        )
                    )
                }

                // This check is independent of the success branch: when both callback arguments
                // are non-null, both branches run and the error event reports the already-replaced
                // attributes as the previous ones; when both are null, only the cleanup runs.
                if (updateFailureReason != null) {
                    val snackbar = Snackbar.make(
                        fragment.requireView().findViewById<CoordinatorLayout>(R.id.sd_doc_details_layout),
                        R.string.edit_failure,
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.view.setBackgroundColor(fragment.resources.getColor(R.color.sd_errorColor))
                    snackbar.show()
                    // The failure reason goes into the message text, and the widget id is passed
                    // through otherInfo.
                    LoggerHelper.logError(
                        "Error in saving document changes [$updateFailureReason]",
                        otherInfo(DocumentListWidget::class.java.name, fragment.widgetId)
                    )

                    val analyticEditFailure: MutableMap<String, String> = HashMap()
                    analyticEditFailure["Screen"] = "doc_details"
                    AnalyticsHelper.trackListEvent(
                        "DocumentEditFailed",
                        analyticEditFailure
                    )
                    PerformanceHelper.actionEndList(
                        "EditDocument",
                        CIStatus.FAILURE,
                        degraded = false
                    )

                    // Event submission.
                    submitEventCallback(
                        fragment.widgetId,
                        "DocumentDetailsWidget",
                        SmartDocsEvents.EVENT_DOCUMENT_EDIT,
                        listOf(
                            DocumentState(
                                DocumentStateType.EDIT_ACTION,
                                name = fragment.source.commonAttributes!!.name!!,
                                documentApiStatus = DocumentApiStatus.EDIT_ERROR,
                                error = updateFailureReason,
                                docId = fragment.source.systemAttributes!!.id,
                                editPreviousCommonAttributes = fragment.source.commonAttributes!!.deepCopy(),
                                editNewCommonAttributes = editedProps.deepCopy()
                            )
                        )
                    )
                }

                // Runs after every outcome, once updatingProgressOn is cleared and, on success,
                // the edit flags are reset.
                fragment.enableDisableSaveButton()
            }
        }

        // Fire doc edit event.
        val analyticDocEdited: MutableMap<String, String> = HashMap()
        analyticDocEdited["Screen"] = "doc_details"
        // These run right after the update call is issued, without waiting for its result, so
        // every click emits the DocumentEdited analytic and an EDIT_STARTED event.
        AnalyticsHelper.trackListEvent("DocumentEdited", analyticDocEdited)

        // Event submission.
        submitEventCallback(
            fragment.widgetId,
            "DocumentDetailsWidget",
            SmartDocsEvents.EVENT_DOCUMENT_EDIT,
            listOf(
                DocumentState(
                    DocumentStateType.EDIT_ACTION,
                    name = fragment.source.commonAttributes!!.name!!,
                    documentApiStatus = DocumentApiStatus.EDIT_STARTED,
                    docId = fragment.source.systemAttributes!!.id,
                    editPreviousCommonAttributes = fragment.source.commonAttributes!!.deepCopy(),
                    editNewCommonAttributes = editedProps.deepCopy()
                )
            )
        )
    }
}
