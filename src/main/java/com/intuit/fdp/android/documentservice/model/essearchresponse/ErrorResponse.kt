/*
 * Plain holder for the fields of an error reply; they stay null, and code stays 0, until set.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

data class ErrorResponse(
        var authId: String? = null,
        var authType: String? = null,
        var batchStatus: String? = null,
        var msg: String? = null,
        var responseData: String? = null,
        var code : Int = 0
)
