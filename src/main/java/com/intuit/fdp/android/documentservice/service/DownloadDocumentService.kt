/*
 * Fetches a document's bytes or its thumbnail over HTTP GET and hands the result to a callback on
 * the IO dispatcher. The callback gets either the byte array with a null error, or null bytes with
 * an error message.
 */
package com.intuit.fdp.android.documentservice.service

import com.intuit.fdp.android.documentservice.utils.DocSvcHttpRequestBroker
import com.intuit.fdp.android.documentservice.utils.HTTPResponse
import com.intuit.fdp.android.documentservice.utils.HttpErrorResponse
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Request

open class DownloadDocumentService(val docId: String, isPCI: Boolean) : BaseService(isPCI) {

    fun downloadDocument(thumbnail: Boolean= false, callbackFun: (ByteArray?, String?) -> Unit): Deferred<Unit> {
        val request = with(Request.Builder()) {
            url(getUrl(thumbnail))
            get()
        }.build()
        return GlobalScope.async(Dispatchers.IO) {
            try {
                val httpResp: HTTPResponse = DocSvcHttpRequestBroker.submitRequest(request, getByte = true)
                callbackFun(httpResp.byteArray, null)

            } catch (response: HttpErrorResponse) {
                callbackFun(null, response.errMsg)
            } catch (e: Exception) {
                callbackFun(null, e.message)
            }
        }
    }
    fun downloadDocumentThumbnail(callbackFun: (ByteArray?, String?) -> Unit): Deferred<Unit> = downloadDocument(true, callbackFun)

    /**
     * With docId "42", the document URL ends in /v2/documents/42/sources/1, and the thumbnail URL
     * appends /thumbnails to it.
     */
    open fun getUrl(thumbnail: Boolean = false): String =  "$baseUrl/v2/documents/$docId/sources/1".let { if(thumbnail) "$it/thumbnails" else it }

}
