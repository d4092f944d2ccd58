package com.intuit.fdp.android.documentservice.utils

import com.intuit.fdp.android.documentservice.model.essearchresponse.ESResponse

/**
 * Receives the result of a document search.
 */
interface ISearchResponseCallback {
    /**
     * Failures also arrive here in esResponse.error; check retrying before treating a 501 as
     * final.
     */
    fun searchResponseReceived(esResponse: ESResponse)
}
