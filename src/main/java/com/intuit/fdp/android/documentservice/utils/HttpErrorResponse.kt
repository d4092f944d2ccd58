/*
 * Exception carrying an HTTP code and response data, with errMsg as its message.
 */
package com.intuit.fdp.android.documentservice.utils

data class HttpErrorResponse(val code: Int? = null, val data: String? = null, val errMsg: String? = null): Exception(errMsg)
