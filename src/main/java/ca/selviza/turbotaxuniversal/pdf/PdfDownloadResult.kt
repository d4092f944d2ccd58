/*
 * A PDF download outcome: success with an optional file Uri, or a single error object.
 */
package ca.selviza.turbotaxuniversal.pdf

import android.net.Uri

sealed class PdfDownloadResult {
    data class SUCCESS(val uri: Uri?) : PdfDownloadResult()
    object ERROR : PdfDownloadResult()
}
