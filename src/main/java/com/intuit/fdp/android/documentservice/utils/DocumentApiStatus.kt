/*
 * Lists the upload, delete, download and edit stages reported for a document operation.
 */
package com.intuit.fdp.android.documentservice.utils

enum class DocumentApiStatus{

    UPLOAD_STARTED,
    UPLOAD_PROGRESSING,
    UPLOAD_UPLOADED,
    UPLOAD_ERROR,
    UPLOAD_CANCELLED,

    DELETE_STARTED,
    DELETE_ERROR,
    DELETE_DONE,

    DOWNLOAD_STARTED,

    EDIT_STARTED,
    EDIT_DONE,
    EDIT_ERROR
}
