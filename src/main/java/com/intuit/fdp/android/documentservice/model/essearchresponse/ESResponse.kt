package com.intuit.fdp.android.documentservice.model.essearchresponse

import com.google.gson.Gson

/**
 * Result of one document search: the hits, the HTTP code, or the error. retrying is true while a
 * 501 (still indexing) answer will be asked again; serverRefreshed is false for a list changed
 * locally after a delete.
 */
data class ESResponse(
    var hits: Hits? = null,
    var responseCode: Int? = null,
    var error: ErrorResponse? = null,
    var retrying: Boolean = false,
    var serverRefreshed: Boolean = true
) {
    /**
     * The copy goes through JSON, so it shares no nested objects with this one.
     */
    fun deepCopy(): ESResponse {
        return Gson().fromJson(Gson().toJson(this), ESResponse::class.java)
    }
}
