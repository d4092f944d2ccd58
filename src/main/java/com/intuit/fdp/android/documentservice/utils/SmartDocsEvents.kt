package com.intuit.fdp.android.documentservice.utils

/**
 * @suppress
 * Initial events component is used to capture necessary state to be used internally
 * */
enum class SmartDocsEvents {
    /**
     * Used internally to capture state.
     */
    EVENT_UPLOADS_DONE,

    /**
     * Uploads started for a show
     * */
    EVENT_UPLOADS_STARTED,

    /**
     * All uploads finished for current upload queue
     * */
    EVENT_UPLOADS_FINISHED,
    EVENT_DOCUMENT_DOWNLOAD,
    EVENT_DOCUMENT_EDIT,
    EVENT_DOCUMENT_DELETE
}
