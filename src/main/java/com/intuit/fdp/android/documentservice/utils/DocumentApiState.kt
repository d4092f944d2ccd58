/*
 * Tracks one document operation in DocumentState terms, adding an integer id, an optional
 * file-check error and an UploadDocumentService reference. Equality, hashing and ordering all use
 * only the id, so sets treat states with the same id as one entry and sorted collections order by
 * id. A shared atomic counter starting at 1 sits in the companion.
 */
package com.intuit.fdp.android.documentservice.utils

import com.intuit.fdp.android.documentservice.service.UploadDocumentService
import java.util.concurrent.atomic.AtomicInteger

class DocumentApiState(documentStateType: DocumentStateType, val id: Int, name: String, documentApiStatus: DocumentApiStatus,
                                progressPercent: Int? = 0, error: String? = null,val userError: UploadDocumentService.FileCheckError? = null,
                                val uploadDocumentServiceInstance: UploadDocumentService? = null,docId: String?=null)

    : DocumentState(documentStateType, name,documentApiStatus,progressPercent, error,docId),
        Comparable<DocumentApiState> {

    companion object {
        val idIncrementer = AtomicInteger(1)
    }

    override  fun equals(other: Any?): Boolean {

        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance with the same id is not
        // equal.
        return !(javaClass != other?.javaClass)
                && id == (other as DocumentApiState).id

    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * Orders by ascending id, for example id 3 against id 7 gives -1.
     */
    override fun compareTo(other: DocumentApiState) = when {
        this.id < other.id -> -1
        this.id > other.id -> 1
        else -> 0
    }

    override fun toString(): String {
        return "FileUploadState(id=${id}, name='${name}', uploadStatus=${documentApiStatus}, progressPercent=${progressPercent})"
    }


}
