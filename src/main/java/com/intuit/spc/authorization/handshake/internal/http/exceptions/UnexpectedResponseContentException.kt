package com.intuit.spc.authorization.handshake.internal.http.exceptions

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * Class to represent exceptions from NetworkCommunicationExceptions where the response content is
 * not as expected.
 */
class UnexpectedResponseContentException(
        context: Context,
        cause: Throwable? = null
) : NetworkCommunicationException(
        context.getString(R.string.network_exception_unexpected_response_content),
        cause
)
