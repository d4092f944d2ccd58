/*
 * Describes one file download: from a URL, an optional Content-Disposition header and an optional
 * MIME type, it works out a unique file name and the MIME type to save under. The init block runs
 * in a fixed order. It first fills in a default disposition when none is given, then derives the
 * timestamped file name from that disposition, then picks the final MIME type from the name's
 * extension.
 */
package ca.selviza.turbotaxuniversal.pdf

import android.net.Uri
import android.webkit.URLUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val defaultContentDispositionFormat = "attachment; filename=\"%s.%s\""
private const val defaultMimeType = "text/plain"
const val pdfMimeType = "application/pdf"

class DownloadRequest(val method: DownloadMethod, val url: String, downloadContentDisposition: String?, downloadMimeType: String?) {
    var downloadContentDisposition: String? = downloadContentDisposition
    val fileName: String
    var mimeType: String? = null

    init {
        if (this.downloadContentDisposition == null) {
            // Example: a URL ending in doc?_form=T1 with no MIME type gives attachment;
            // filename="T1.txt". A URL ending in .pdf, or the pdf MIME type, gives T1.pdf instead,
            // and a URL without _form uses tax as the name.
            val fileFormat = if (!url.endsWith(".pdf") && pdfMimeType != downloadMimeType) {
                "txt"
            } else {
                "pdf"
            }
            val formatName = Uri.parse(url).getQueryParameter("_form") ?: "tax"
            this.downloadContentDisposition = String.format(defaultContentDispositionFormat, formatName, fileFormat)
        }
        fileName = getDownloadFileName(this.downloadContentDisposition)
        // The suffix was lowercased, so a .PDF name also maps to application/pdf. Other names keep
        // the given MIME type or fall back to text/plain.
        mimeType = if (fileName.endsWith(".pdf")) {
            pdfMimeType
        } else downloadMimeType ?: defaultMimeType
    }

    /**
     * Splits the guessed name at its first dot and puts a local timestamp before the lowercased
     * suffix, so a guessed T1.PDF becomes T1-<yyMMdd-H:mm:ss:SSS>.pdf.
     */
    private fun getDownloadFileName(downloadContentDisposition: String?): String {
        val tempName = URLUtil.guessFileName(url, downloadContentDisposition, mimeType)
        val dotIndex = tempName.indexOf(".")
        val fileName = tempName.substring(0, dotIndex)
        val fileSuffix = tempName.substring(dotIndex).lowercase(Locale.getDefault())
        val datetime = SimpleDateFormat("yyMMdd-H:mm:ss:SSS", Locale.getDefault()).format(Date())
        return "$fileName-$datetime$fileSuffix"
    }
}
