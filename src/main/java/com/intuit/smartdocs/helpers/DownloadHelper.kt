/*
 * Handles the result of a storage permission request and downloads a document through the system
 * DownloadManager. If the permission is granted, onPermissionResult calls enqueDownload with the
 * document's name as the file name. Otherwise it shows an error dialog and logs the denial.
 * enqueDownload queues the request and shows a toast. It then reports a DOWNLOAD_STARTED state
 * through submitEventCallback and records an analytics event.
 */
package com.intuit.smartdocs.helpers

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.Window
import android.widget.Toast
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentState
import com.intuit.fdp.android.documentservice.utils.DocumentStateType
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.fdp.android.documentservice.utils.getBearerToken
import com.intuit.smartdocs.R
import com.intuit.uicomponents.IDSModalDialog

fun enqueDownload(
    filename: String,
    url: String,
    context: Context,
    widgetId: String,
    source: Source,
    widgetName: String
) {
    val uri: Uri = Uri.parse(url)
    // Each request carries an Authorization header built from getBearerToken().
    val request = DownloadManager.Request(uri).addRequestHeader("Authorization", getBearerToken())
    request.setTitle(filename)
    request.setDescription(context.resources.getString(R.string.download_description))
    // Saves the file to the public Downloads directory under filename. This is why a storage write
    // permission result comes before it.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    request.setAllowedNetworkTypes(
        DownloadManager.Request.NETWORK_WIFI or
                DownloadManager.Request.NETWORK_MOBILE
    )
    val downloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    downloadManager.enqueue(request)
    Toast.makeText(context, R.string.downloading_toast_msg, Toast.LENGTH_SHORT).show()
    // The event is sent as soon as the request is queued, not when the download finishes. The !!
    // on commonAttributes, name and systemAttributes throws if the source lacks any of them.
    submitEventCallback(
        widgetId, widgetName, SmartDocsEvents.EVENT_DOCUMENT_DOWNLOAD,
        listOf(
            DocumentState(
                documentStateType = DocumentStateType.DOWNLOAD_ACTION,
                name = source.commonAttributes!!.name!!,
                documentApiStatus = DocumentApiStatus.DOWNLOAD_STARTED,
                docId = source.systemAttributes!!.id
            )
        )
    )

    AnalyticsHelper.trackListEvent("KebabMenuPressed", mapOf(
            "Source" to "download",
            "Screen" to getScreenName(widgetName)
    ))
}

/**
 * Maps a widget name to its analytics screen label. Any other widget name gives an empty string.
 */
private fun getScreenName(widgetName: String): String {
    return when (widgetName) {
        "DocumentListWidget" -> "doc_list"
        "DocumentDetailsWidget" -> "doc_details"
        else -> {""}
    }
}

fun showErrorDialog(title: String, message: String, context: Context) {
    val alertDialog = IDSModalDialog.Builder(context)
        .setContentText(message)
        .setHeaderText(title)
        .setShowDivider(false)
        .setDismissiveButton(R.string.ok, null)
        .create()
    // Asks for the window without a title bar, so only the dialog's own header text shows.
    alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    alertDialog.show()
}

fun onPermissionResult(
    grantResults: IntArray,
    widgetId: String,
    source: Source,
    widgetName: String,
    context: Context,
    url: String
) {
    // Checks only the first grant result. An empty array, as happens when the request is
    // cancelled, is treated as a denial.
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        enqueDownload(
            source.commonAttributes!!.name!!,
            url, context, widgetId, source, widgetName
        )
    } else {
        showErrorDialog(
            context.getString(R.string.permission_title),
            context.getString(R.string.storage_write_permission_justification), context
        )
        //Log this as error
        LoggerHelper.logError(
            "External storage write permission denied",
            otherInfo(widgetName, widgetId)
        )
    }
}
