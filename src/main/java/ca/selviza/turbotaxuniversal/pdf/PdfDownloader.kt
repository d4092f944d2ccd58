/*
 * download records a start event and moves the work to the IO scope, where fetch makes the HTTP
 * request and writes the response body to a file. Any exception becomes an ERROR result: an
 * IOException is logged as a network error and everything else as another error. The result is
 * then delivered on the main thread together with an end event, so listeners may touch views.
 * record forwards each step to the app's startup event log.
 */
package ca.selviza.turbotaxuniversal.pdf

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.startup.StartupEvents.StartUpEventType
import ca.selviza.turbotaxuniversal.utils.CoroutineManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import java.io.File
import java.io.IOException

/**
 * Downloads a file the web content offers (usually a tax return PDF) with the web session's
 * cookies, into the app's download folder, and reports the file's Uri or an error on the main thread.
 */
class PdfDownloader(private val context: Context, private val coroutineManager: CoroutineManager) {

    private val httpClient = OkHttpClient()

    fun download(request: DownloadRequest, listener: PdfDownloadListener) {
        record(StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF_START, "file=${request.fileName}")
        coroutineManager.ioScope.launch {
            val result = try {
                // IOException is caught before Exception because it is a subclass; in the other
                // order, every failure would be logged as another error.
                PdfDownloadResult.SUCCESS(fetch(request))
            } catch (e: IOException) {
                record(StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF_NETWORK_ERROR, e.toString())
                PdfDownloadResult.ERROR
            } catch (e: Exception) {
                record(StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF_OTHER_ERROR, e.toString())
                PdfDownloadResult.ERROR
            }
            withContext(Dispatchers.Main) {
                record(StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF_END, null)
                listener.onDownloadComplete(result)
            }
        }
    }

    private fun fetch(request: DownloadRequest): Uri {
        val builder = Request.Builder().url(request.url)
        // Copies the WebView's cookies for this URL so the request runs in the signed-in web
        // session; no header is added when there are none.
        CookieManager.getInstance().getCookie(request.url)?.let { builder.header("Cookie", it) }
        if (request.method == DownloadMethod.POST) {
            builder.post(ByteArray(0).toRequestBody())
        }
        httpClient.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx status is thrown as an IOException and so reported as a network error.
                throw IOException("HTTP ${response.code}")
            }
            record(StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF_IN_PROGRESS, null)
            // Falls back to an internal downloads folder when external storage is unavailable; an
            // existing file with the same name is overwritten.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")
            dir.mkdirs()
            val file = File(dir, request.fileName)
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            record(StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF_ON_COMPLETE, null)
            return Uri.fromFile(file)
        }
    }

    private fun record(event: StartUpEventType, info: String?) {
        // Nothing is recorded when the app instance is null.
        TurboTaxUniversalApp.getInstance()?.addEventRecord(event, StartUpEventType.PDF_DOWNLOADER_DOWNLOAD_PDF, info)
    }
}
