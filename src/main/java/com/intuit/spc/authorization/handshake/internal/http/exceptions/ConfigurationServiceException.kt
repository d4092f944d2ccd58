package com.intuit.spc.authorization.handshake.internal.http.exceptions

import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * Class to represent exceptions from NetworkCommunicationExceptions thrown over configuration service calls.
 */
class ConfigurationServiceException(
        httpStatusCode: Int,
        message: String?,
        cause: Throwable? = null
): NetworkCommunicationException(
        httpStatusCode,
        message,
        cause
)
