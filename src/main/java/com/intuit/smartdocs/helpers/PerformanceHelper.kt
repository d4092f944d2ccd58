/*
 * Times customer interactions for document uploads and document lists through a host-supplied
 * performance delegate. Callers pair an actionStart call with the matching actionEnd call using
 * the same action name. Both calls add the same prefix to that name, so start and end refer to one
 * interaction. All calls share the single delegate field, and while it is null every call does
 * nothing. When an interaction ends, the interaction passed to the callback is forwarded to
 * sendMetrics.
 */
package com.intuit.smartdocs.helpers

import android.util.Log
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICustomerInteractionCallback
import com.intuit.appshellwidgetinterface.performance.BaseMetric
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.appshellwidgetinterface.performance.CustomerInteraction
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric
import com.intuit.appshellwidgetinterface.sandbox.IPerformanceDelegate

internal object PerformanceHelper {
    /**
     * Full interaction names are prefix plus action, e.g. rumEventPrefixUpload + rumUploadDocument
     * gives "SmartDocs.Upload.UploadDocument".
     */
    internal const val rumEventPrefixUpload = "SmartDocs.Upload."
    internal const val rumEventPrefixList = "SmartDocs.List."

    /**
     * Lives as long as the process because this is an object; setting it to null turns off all
     * tracking.
     */
    private var performanceDelegate: IPerformanceDelegate? = null

    /**
     * Action names for the actionName parameter of the start and end methods below.
     */
    internal const val rumUploadDocument = "UploadDocument"
    internal const val rumGetDocuments = "GetDocuments"
    internal const val rumEditDocument = "EditDocument"
    internal const val rumDeleteDocument = "DeleteDocument"
    internal const val rumPreviewDocument = "PreviewDocument"

    fun setDelegate(delegate: IPerformanceDelegate?) {
        performanceDelegate = delegate
    }

    private fun startInteraction(interactionName: String) {

        // Passes an empty map, and the callback only logs, so the created interaction and any
        // error are not used here.
        performanceDelegate?.createTimedCustomerInteraction(
            interactionName,
            HashMap(),
        object : ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> {
            override fun onComplete(interaction: CustomerInteraction<PerformanceMetric>?, e: AppShellError?) {
                Log.d("PerformanceHelper", "Customer interaction $interactionName started")
            }
        })
    }

    private fun endInteraction(interactionName: String, status: CIStatus, degraded: Boolean) {

        performanceDelegate?.apply {
            endCustomerInteraction(interactionName, status, degraded,
                object : ICustomerInteractionCallback<CustomerInteraction<BaseMetric>> {
                    override fun onComplete(interaction: CustomerInteraction<BaseMetric>?, e: AppShellError?) {
                        Log.d("PerformanceHelper", "Customer interaction $interactionName ended")
                        // Reads the field again inside the callback, so a delegate replaced or
                        // cleared before the callback runs changes where metrics go, or skips
                        // them; a null interaction is passed on as null.
                        performanceDelegate?.sendMetrics(
                            interaction as PerformanceEvent<*>?
                        )
                    }
                })
        }
    }

    /**
     * actionEndUpload must later get the same actionName so the prefixed names match.
     */
    fun actionStartUpload(actionName: String) {
        startInteraction(rumEventPrefixUpload + actionName)
    }

    fun actionEndUpload(actionName: String, status: CIStatus, degraded: Boolean) {
        endInteraction(rumEventPrefixUpload + actionName, status, degraded)
    }

    /**
     * Uses the list prefix, so the same action name under list and upload gives two separate
     * interactions.
     */
    fun actionStartList(actionName: String) {
        startInteraction(rumEventPrefixList + actionName)
    }

    fun actionEndList(actionName: String, status: CIStatus, degraded: Boolean) {
        endInteraction(rumEventPrefixList + actionName, status, degraded)
    }
}
