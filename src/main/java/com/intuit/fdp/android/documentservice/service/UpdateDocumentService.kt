/*
 * Sends a PUT that replaces a document's common attributes on the v2 documents endpoint, then
 * reports either the Document the server returns or an error message through a callback. The
 * service works on its own deep copy of the attributes, so rename can be chained before
 * updateDocument without changing the caller's object.
 */
package com.intuit.fdp.android.documentservice.service

import com.google.gson.Gson
import com.intuit.fdp.android.documentservice.model.essearchresponse.CommonAttributes
import com.intuit.fdp.android.documentservice.model.v2uploadrequest.Document
import com.intuit.fdp.android.documentservice.utils.DocSvcHttpRequestBroker
import com.intuit.fdp.android.documentservice.utils.HttpErrorResponse

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

open class UpdateDocumentService(val docId: String, isPCI: Boolean, var commonAttributes: CommonAttributes) : BaseService(isPCI) {

    init {
        // Copying here keeps rename from mutating the CommonAttributes the caller passed in.
        this.commonAttributes = commonAttributes.deepCopy()
    }

    val url: String
        get() = "${baseUrl}/v2/documents/$docId"

    fun rename(name: String): UpdateDocumentService {
        this.commonAttributes.name = name
        // Returns this so that calls can be chained, e.g. service.rename(name).updateDocument(cb).
        return this
    }

    fun updateDocument(callbackFun: (document: Document?, err: String?) -> Unit): Deferred<Unit> {
        // The body is serialized now, so a rename after this call does not change the request
        // already sent.
        var request = Request.Builder().url(url)
                .header("If-Unmodified-Since", DocSvcHttpRequestBroker.getDateTimeFromTimeStamp())
                .put(Gson().toJson(Document(commonAttributes)).toRequestBody("application/json".toMediaTypeOrNull()))
                .build()

        return GlobalScope.async(Dispatchers.IO) { // Makes Non-Blocking Http Request
            try {
                var response = DocSvcHttpRequestBroker.submitRequest(request)

                // A null parse result becomes an empty Document, so a success always passes a
                // non-null document with a null error.
                var document = Gson().fromJson<Document?>(response.body, Document::class.java) ?: Document()
                callbackFun(document, null)
            } catch (e: HttpErrorResponse) {
                callbackFun(null, e.errMsg)
            } catch (e: Exception) {
                // Parse failures also end up here, and the message passed on may be null.
                callbackFun(null, e.message)
            }
        }
    }
}
