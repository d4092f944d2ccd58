/*
 * Sends an HTTP DELETE for one document and reports its progress to a status receiver.
 * deleteDocument stores the receiver and reports DELETE_STARTED synchronously. It then runs the
 * request on the IO dispatcher and reports DELETE_DONE or DELETE_ERROR. Every report carries this
 * instance's id, file name and docId.
 */
package com.intuit.fdp.android.documentservice.service

import com.intuit.fdp.android.documentservice.utils.DocSvcHttpRequestBroker
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentStateType
import com.intuit.fdp.android.documentservice.utils.HttpErrorResponse
import com.intuit.fdp.android.documentservice.utils.IDocSvcStatusReceiver
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Request

open class DeleteDocumentService(val docId: String, isPCI: Boolean, val fileName: String="") : BaseService(isPCI) {
    lateinit var docSvcStatusReceiver : IDocSvcStatusReceiver
    /**
     * Taken once per instance from a shared counter, so all status updates from one deletion share
     * one id while separate instances get distinct ones.
     */
    private val id = DocumentApiState.idIncrementer.getAndIncrement()

    fun deleteDocument(docSvcStatusReceiver: IDocSvcStatusReceiver): Deferred<Unit> {
        // This must be set before deleteStatus runs, since that reads the lateinit field and would
        // throw if it were still uninitialized.
        this.docSvcStatusReceiver = docSvcStatusReceiver
        deleteStatus(DocumentApiStatus.DELETE_STARTED, docId)
        val request = with(Request.Builder()) {
            url(getUrl())
            header("If-Unmodified-Since", DocSvcHttpRequestBroker.getDateTimeFromTimeStamp())
            delete()
            build()
        }
        return GlobalScope.async(Dispatchers.IO) {
            try {
                DocSvcHttpRequestBroker.submitRequest(request)
                deleteStatus(DocumentApiStatus.DELETE_DONE)
            } catch (response: HttpErrorResponse) {
                // Server error responses report their errMsg and any other exception reports its
                // message, so the Deferred completes normally rather than failing.
                deleteStatus(DocumentApiStatus.DELETE_ERROR, errorMsg = response.errMsg)
            } catch (e: Exception) {
                deleteStatus(DocumentApiStatus.DELETE_ERROR, errorMsg = e.message)
            }
        }
    }


    open fun getUrl(): String {
        return "$baseUrl/v2/documents/$docId"
    }
    private fun deleteStatus(status: DocumentApiStatus, errorMsg:String? = null) {
        val docState = DocumentApiState(
            DocumentStateType.DELETE_ACTION,
            id = id,
            name = fileName,
            documentApiStatus = status,
            error = errorMsg,
            docId = docId
        )
        docSvcStatusReceiver.apiProgress(docState)
    }

}
