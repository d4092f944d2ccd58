/*
 * Downloads one document, writes its bytes to a temporary file and opens it with PdfRenderer, then
 * renders one page at a time into a bitmap that is published through LiveData together with the
 * page position and whether previous and next are possible. Construction starts the download;
 * showPrevious and showNext move relative to the page currently open. Renderer and page work runs
 * through scope on a single executor thread, so opening, page changes and teardown run one after
 * another. Download and rendering failures are posted to error as a flag and message pair.
 */
package com.intuit.smartdocs.viewmodel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.service.DownloadDocumentService
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.widgets.DocumentListWidget
import com.intuit.appshellwidgetinterface.performance.CIStatus

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

open class PdfRendererViewModel(
    internal val widgetId: String,
    private val source: Source
) : ViewModel() {
    /**
     * Parent of every coroutine launched through scope; onCleared cancels it as its last step.
     */
    private val job = Job()
    /**
     * One thread means queued coroutines never overlap, so the renderer and its open page are
     * touched by one thread at a time.
     */
    private val executor = Executors.newSingleThreadExecutor()
    internal val scope = CoroutineScope(executor.asCoroutineDispatcher() + job)

    private val _pageBitmap = MutableLiveData<Bitmap>()
    private val _previousEnabled = MutableLiveData<Boolean>()
    private val _nextEnabled = MutableLiveData<Boolean>()
    /**
     * Zero-based page index and total page count, e.g. (0, 5) for the first of five pages.
     */
    private val _pageInfo = MutableLiveData<Pair<Int, Int>>()
    /**
     * Every post in this class sets the flag to true; the second value holds the error text.
     */
    private val _anyError = MutableLiveData<Pair<Boolean, String>>()

    val pageBitmap: LiveData<Bitmap> get() = _pageBitmap
    val previousEnabled: LiveData<Boolean> get() = _previousEnabled
    val nextEnabled: LiveData<Boolean> get() = _nextEnabled
    val pageInfo: LiveData<Pair<Int, Int>> get() = _pageInfo
    val error: LiveData<Pair<Boolean, String>> get() = _anyError

    internal var tmpFile: File? = null
    internal var pdfRenderer: PdfRenderer? = null
    /**
     * Set by the teardown coroutine so the opening path can close a renderer that becomes ready
     * afterwards.
     */
    internal var cleared = false
    private var currentPage: PdfRenderer.Page? = null
    private var fileDescriptor: ParcelFileDescriptor? = null

    init {
        // start open the rendering
        openPdfRenderer()
    }

    override fun onCleared() {
        super.onCleared()
        // Queued on the executor instead of run on the caller's thread, so it waits for any page
        // render already queued.
        scope.launch {
            closePdfRenderer()
            cleared = true
            job.cancel()
            executor.shutdown()
        }
    }

    fun showPrevious() {
        scope.launch {
            currentPage?.run {
                // On page 0 nothing happens and no value is posted.
                if (index > 0) {
                    showPage(index - 1)
                }
            }
        }
    }

    fun showNext() {
        scope.launch {
            pdfRenderer?.run {
                currentPage?.run {
                    // With pageCount 3 and index 2, 3 < 3 is false, so the last page stays shown.
                    if (index + 1 < pageCount) {
                        showPage(index + 1)
                    }
                }
            }
        }
    }

    private fun openPdfRenderer() {
        PerformanceHelper.actionStartList("PreviewDocument")
        // Response and error are checked separately, so a callback carrying both runs both
        // branches.
        downloadDocumentService().downloadDocument { response, error ->
            if (response != null) {
                PerformanceHelper.actionEndList("PreviewDocument", CIStatus.SUCCESS, false)
                // The file is written on the callback's thread; only opening the renderer moves to
                // the executor.
                tmpFile = File.createTempFile("temp", "tmp.sd")
                FileOutputStream(tmpFile!!).use {
                    it.write(response)
                }
                scope.launch {
                    val fdDst = ParcelFileDescriptor.open(tmpFile, ParcelFileDescriptor.MODE_READ_ONLY)
                    try {
                        pdfRenderer = PdfRenderer(fdDst)
                        showPage(0)
                        // If teardown has already run, the renderer just opened is closed again at
                        // once.
                        if (cleared) {
                            closePdfRenderer()
                        }
                    } catch (ex: Exception) {
                        _anyError.postValue(true to ex.toString())
                    }
                }
            }
            error?.run {
                LoggerHelper.logError("Error in downloading PDF [$this]", otherInfo(DocumentListWidget::class.java.name, widgetId))
                PerformanceHelper.actionEndList("PreviewDocument", CIStatus.FAILURE, false)
                _anyError.postValue(true to this)
            }
        }
    }

    /**
     * Open so a subclass can supply another service; it requires source.systemAttributes.id to be
     * non-null and the store's isPci input to be a Boolean.
     */
    open fun downloadDocumentService(): DownloadDocumentService {
        val docId = source.systemAttributes!!.id!!
        val isPci = SmartDocsStore.state(widgetId)?.inputProps?.get("isPci") as Boolean
        return DownloadDocumentService(docId, isPCI = isPci)
    }

    /**
     * Called only from coroutines in scope, which is why results go out through postValue rather
     * than setValue.
     */
    internal fun showPage(index: Int) {
        currentPage?.run {
            // Close the current page before opening another one.
            currentPage = null
            close()
        }

        pdfRenderer?.apply {
            try {
                // Use `openPage` to open a specific page in PDF.
                currentPage = openPage(index)
                // PdfRenderer.Page now contains quite a few helpful functions that allow
                // you to render to a bitmap, etc.
                val bitmap = Bitmap.createBitmap(
                    currentPage!!.width, currentPage!!.height,
                    Bitmap.Config.ARGB_8888
                )
                Canvas(bitmap).apply {
                    drawColor(Color.WHITE)
                    drawBitmap(bitmap, 0f, 0f, null)
                }
                // Most important part! Render the page into the bitmap.
                currentPage!!.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                _pageBitmap.postValue(bitmap)
                _pageInfo.postValue(index to pageCount)
                // For index 0 of 3 pages, previous is false and next is true (1 < 3).
                _previousEnabled.postValue(index > 0)
                _nextEnabled.postValue(index + 1 < pageCount)
            } catch (ex: Exception) {
                _anyError.postValue(true to ex.toString())
            }
        }
    }

    /**
     * The page is closed before its renderer, and each step is skipped when that resource was
     * never created.
     */
    internal fun closePdfRenderer() {
        currentPage?.run { close() }
        pdfRenderer?.run { close() }
        fileDescriptor?.run { close() }
        tmpFile?.run { delete() }
    }
}
