/*
 * Holds the result of an HTTP call as text body, status code, headers and optional raw bytes.
 */
package com.intuit.fdp.android.documentservice.utils

import okhttp3.Headers

data class HTTPResponse(
    val body: String? = null,
    val code: Int = 0,
    val headers: Headers? = null,
    val byteArray: ByteArray? = null
) {
    /**
     * Equality and hashCode ignore byteArray, so responses differing only in bytes compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HTTPResponse

        if (body != other.body) return false
        if (code != other.code) return false
        if (headers != other.headers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = body?.hashCode() ?: 0
        result = 31 * result + code
        result = 31 * result + (headers?.hashCode() ?: 0)
        return result
    }
}
