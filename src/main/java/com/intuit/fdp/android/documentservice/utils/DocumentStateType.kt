package com.intuit.fdp.android.documentservice.utils

/**
 * The document action a state update belongs to.
 */
enum class DocumentStateType {
    /**
     * Renaming a constant changes name() and valueOf(); reordering changes ordinal().
     */
    UPLOAD_ACTION, DELETE_ACTION, DOWNLOAD_ACTION, EDIT_ACTION
}
