/*
 * Checks a document's bytes and metadata when constructed, then uploads them as a multipart form
 * (a JSON metadata part plus the file part) to a document service and reports each stage to a
 * status receiver. The constructor runs the checks and records the first failure in
 * fileCheckError. uploadDocument must be called before retryUpload, since it stores the receiver
 * that status updates and progress callbacks use. The request is built on the calling thread and
 * sent inside a coroutine on the given dispatcher, and the outcome is mapped to an uploaded, error
 * or cancelled state. setCancelCall keeps the live call so that cancel can abort it.
 */
package com.intuit.fdp.android.documentservice.service

import com.google.gson.Gson
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.fdp.android.documentservice.model.v2uploadrequest.Document
import com.intuit.fdp.android.documentservice.utils.DocSvcHttpRequestBroker
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentStateType
import com.intuit.fdp.android.documentservice.utils.HTTPResponse
import com.intuit.fdp.android.documentservice.utils.HttpErrorResponse
import com.intuit.fdp.android.documentservice.utils.ICancelCall
import com.intuit.fdp.android.documentservice.utils.IDocSvcStatusReceiver
import com.intuit.smartdocs.helpers.PerformanceHelper
import io.github.lizhangqu.coreprogress.ProgressHelper
import io.github.lizhangqu.coreprogress.ProgressListener
import java.net.URLConnection
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class UploadDocumentService(val documentModel: Document, var folderId: String? = null,
                            var fileBytes: ByteArray, isPCI: Boolean = false, val isSyncExtraction: Boolean = false,
        val executorService: ExecutorCoroutineDispatcher) : BaseService(isPCI), ICancelCall {

    /**
     * Each instance takes the counter's current value and advances it, so status updates from
     * different uploads carry distinct ids.
     */
    private val id: Int = DocumentApiState.idIncrementer.getAndIncrement()
    /**
     * Stays null when every check passes; otherwise it holds the first failing check, because the
     * checks short-circuit.
     */
    var fileCheckError: FileCheckError? = null
    init {
        fileCheck()
    }

    private fun fileCheck() {
        // Because || short-circuits, the checks run in this order and stop at the first failure:
        // size limit, empty file, name, document type, extension.
        if (exceedsMaxSize() || zeroFileSize() || invalidFileName() || invalidDocumentType() || invalidFileExtension())
            return
    }

    private fun invalidFileExtension(): Boolean {
        // Only the text after the last dot is compared, so "run.sh" is rejected; a null name makes
        // every comparison false.
        if (documentModel.commonAttributes.name?.split(".")?.last() == "js"
                ||documentModel.commonAttributes.name?.split(".")?.last() == "sh"
                ||documentModel.commonAttributes.name?.split(".")?.last() == "exe") {
            fileCheckError = FileCheckError.INVALID_EXTENTION
            return true
        }
        return false
    }

    private fun invalidDocumentType(): Boolean {
        if (documentModel.commonAttributes.documentType.isNullOrEmpty()) {
            fileCheckError = FileCheckError.INVALID_TYPE
            return true
        }
        return false
    }

    private fun invalidFileName(): Boolean {
        if (documentModel.commonAttributes.name.isNullOrEmpty() ||
                (documentModel.commonAttributes.name?.length ?: 0) >= MAX_LENGTH_FOR_FILE_NAME) {
            fileCheckError = FileCheckError.LONG_NAME
            return true
        }
        return false
    }

    private fun zeroFileSize(): Boolean {
        if (fileBytes.isEmpty()) {
            fileCheckError = FileCheckError.ZERO_SIZE
            return true
        }
        return false
    }

    private fun exceedsMaxSize(): Boolean {
        // The integer division truncates, so the limit is 30 × 1048576 = 31457280 bytes: 31457279
        // bytes gives 29 and passes.
        if (fileBytes.size.div(BYTES_IN_ONE_MB) >= MAX_FILE_SIZE_MB) {
            fileCheckError = FileCheckError.LARGE_FILE
            return true
        }
        return false
    }

    /**
     * Set by cancel and read in the catch block, where it decides whether a failed request counts
     * as a cancellation.
     */
    private var cancelFlag = false
    private var uploadCall : Call? = null
    lateinit var docSvcStatusReceiver: IDocSvcStatusReceiver

    fun uploadDocument(docSvcStatusReceiver: IDocSvcStatusReceiver): Deferred<Unit> {
        this.docSvcStatusReceiver = docSvcStatusReceiver
        if (fileCheckError != null) {
            updateStatus(DocumentApiStatus.UPLOAD_ERROR, 0, "filecheck error",null, fileCheckError)
            // A coroutine with an empty body is still returned, so callers can await the result
            // the same way on both paths.
            return GlobalScope.async(executorService) {  }
        }

        val guid = UUID.randomUUID().toString()
        // The first five characters of a random UUID tag the start and end performance events so
        // that the two match up.
        val rumEventUUID = guid.take(5)

        PerformanceHelper.actionStartUpload("UploadDocument##$rumEventUUID")
        updateStatus(DocumentApiStatus.UPLOAD_STARTED, 0)
        val MIXED = "multipart/form-data; boundary=----FormBoundary"
        // The content type is guessed from the file name's extension, with a generic binary type
        // when nothing matches.
        val contentType = URLConnection.guessContentTypeFromName(documentModel.commonAttributes.name)?:"application/octet-stream"
        val file = fileBytes.toRequestBody(contentType.toMediaTypeOrNull(), 0, fileBytes.size)
        val documentMediaType = "application/json".toMediaTypeOrNull()
        val gson = Gson()
        val documentStr = gson.toJson(documentModel)
        val document = documentStr.toRequestBody(documentMediaType)

        val body: MultipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("document","document.json", document)
                .addFormDataPart("file", documentModel.commonAttributes.name, file)
                .build()

        // The wrapper reports upload progress while the body is being written.
        val bodyWithProgress = wrapInProgress(body)

        val requestBuilder = Request.Builder()
                .url(getUrl())
                .header("Content-Type", MIXED)

        // A folder id selects PUT to the folder URL, otherwise POST is used; if the wrapper
        // returns null, the !! throws on the calling thread before any coroutine starts.
        val request = (if (folderId != null) {
            if(bodyWithProgress != null) {
                requestBuilder.put(bodyWithProgress).build()
            } else null
        } else {
            if(bodyWithProgress != null) {
                requestBuilder.post(bodyWithProgress).build()
            } else null
        })!!

        return GlobalScope.async(executorService) {
            try {
                val httpResponse: HTTPResponse = DocSvcHttpRequestBroker.submitRequest(request, this@UploadDocumentService)
                fileBytes = ByteArray(0)
                // The document id is the last path segment of the location header, for example
                // ".../documents/abc" gives "abc"; it is null when the header is missing.
                val docId = httpResponse.headers?.get("location")?.split("/")?.lastOrNull()
                updateStatus(DocumentApiStatus.UPLOAD_UPLOADED, 100, null, docId)
                PerformanceHelper.actionEndUpload("UploadDocument##$rumEventUUID", CIStatus.SUCCESS, false)
            } catch (err: HttpErrorResponse) {
                updateStatus(DocumentApiStatus.UPLOAD_ERROR, 0, err.errMsg)
                PerformanceHelper.actionEndUpload("UploadDocument##$rumEventUUID", CIStatus.FAILURE, false)
            } catch (e: Exception) {
                // An exception raised after cancel is reported as a cancellation and ends the
                // performance event as a success.
                if (cancelFlag) {
                    fileBytes = ByteArray(0)
                    updateStatus(DocumentApiStatus.UPLOAD_CANCELLED, 0, e.message)
                    PerformanceHelper.actionEndUpload("UploadDocument##$rumEventUUID", CIStatus.SUCCESS, false)
                } else {
                    updateStatus(DocumentApiStatus.UPLOAD_ERROR, 0, e.message)
                    PerformanceHelper.actionEndUpload("UploadDocument##$rumEventUUID", CIStatus.FAILURE, false)
                }
            }
        }
    }

    open fun getUrl(): String {
        // For example, folderId "f1" with sync extraction gives baseUrl +
        // "/v2/folders/f1/documents?syncExtraction=true".
        return if (folderId != null)
            "${this.baseUrl}/v2/folders/$folderId/documents" + if (isSyncExtraction) "?syncExtraction=true" else ""
        else
            "${this.baseUrl}/v2/documents" + if (isSyncExtraction) "?syncExtraction=true" else ""
    }

    fun cancel() {
        // The flag is set before the call is cancelled so that the resulting exception is classed
        // as a cancellation; if no call is stored yet, only the flag changes.
        cancelFlag = true
        uploadCall?.cancel()
    }

    override fun setCancelCall(call: Call) {
        uploadCall = call
    }

    private fun updateStatus(
        status: DocumentApiStatus,
        progress: Int,
        error: String? = null,
        docId: String?= null,
        userError:FileCheckError? = null
    ) {
        // The service itself is attached to every state except uploaded and cancelled, so a
        // receiver of a progress or error state still holds this instance.
        val docSvcStatus = DocumentApiState(
            DocumentStateType.UPLOAD_ACTION, this@UploadDocumentService.id, documentModel.commonAttributes.name!!,
            status, progress, error, userError,
            if ((status == DocumentApiStatus.UPLOAD_UPLOADED) || (status == DocumentApiStatus.UPLOAD_CANCELLED ))
                null
            else
                this@UploadDocumentService,
            docId
        )
        docSvcStatusReceiver.apiProgress(docSvcStatus)
    }

    private fun wrapInProgress(requestBody: RequestBody): RequestBody? {
        return ProgressHelper.withProgress(requestBody, object : ProgressListener() {
            override fun onProgressChanged(numBytes: Long, totalBytes: Long, percent: Float, speed: Float) {
                // The listener's percent is scaled and rounded, so 0.456 is reported as 46.
                this@UploadDocumentService.updateStatus(DocumentApiStatus.UPLOAD_PROGRESSING, (percent * 100).roundToInt())
            }
        })
    }

    fun retryUpload(): Deferred<Unit> {
        // Reuses the stored receiver; if uploadDocument was never called, the lateinit property
        // throws.
        return uploadDocument(docSvcStatusReceiver)
    }
    enum class FileCheckError {
        LONG_NAME,INVALID_EXTENTION,LARGE_FILE,ZERO_SIZE, INVALID_TYPE
    }

    companion object {
         /**
          * Limits used by the size and name checks made at construction.
          */
         const val MAX_FILE_SIZE_MB = 30
         const val BYTES_IN_ONE_MB = 1048576
         const val MAX_LENGTH_FOR_FILE_NAME = 250
    }
}
