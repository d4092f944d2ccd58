/*
 * Callback that receives the outcome of a PDF download, which may be null.
 */
package ca.selviza.turbotaxuniversal.pdf

interface PdfDownloadListener {
    fun onDownloadComplete(result: PdfDownloadResult?)
}
