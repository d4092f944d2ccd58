/*
 * Network exception for IUS server calls that also carries an identity server error type, so
 * callers can branch on the kind of failure and not only on the HTTP status.
 */
package com.intuit.spc.authorization.handshake.internal.http.exceptions

import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * Class to represent exceptions from NetworkCommunicationExceptions thrown over IUS server calls.
 */
class IUSServiceException(
        val errorType: IdentityServerException.IdentityServerErrorType,
        httpStatusCode: Int,
        message: String?,
        cause: Throwable? = null
) : NetworkCommunicationException(
        httpStatusCode,
        message,
        cause
) {
    /**
     * Always throws and never returns: the new exception keeps the same error type and status
     * code, takes the given message, and chains this exception as its cause.
     */
    fun rethrowWithMessage(message: String?): Unit =
            throw IUSServiceException(errorType, httpStatusCode, message, this)
}
