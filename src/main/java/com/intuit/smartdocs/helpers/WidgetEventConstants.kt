/*
 * Shared string constants for widget names, and for keys used in widget events such as document
 * id, name, API status and error.
 */
package com.intuit.smartdocs.helpers

object WidgetEventConstants {
     const val WIDGET =  "Widget"
     const val DOCUMENT_LIST_WIDGET =  "DocumentListWidget"
     const val DOCUMENT_DETAILS_WIDGET =  "DocumentDetailsWidget"
     const val UPLOAD_DOCUMENT_WIDGET =  "UploadDocumentsWidget"
    const val DOC_STATE_LIST =  "StateList"
    const val UPLOADS_COMPLETED =  "AllUploadsCompleted"
    const val API_STATUS = "documentApiStatus"
    const val DOC_ID = "docId"
    const val DOC_NAME = "name"
    const val ERROR = "error"
    /**
     * Keys for a document's common attributes before and after an edit.
     */
    const val EDIT_PREVIOUS_CA = "editPreviousCommonAttributes"
    const val EDIT_NEW_CA = "editNewCommonAttributes"
}
