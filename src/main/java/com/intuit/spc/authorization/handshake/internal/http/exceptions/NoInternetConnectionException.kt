package com.intuit.spc.authorization.handshake.internal.http.exceptions

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * Class to represent exceptions from NetworkCommunicationExceptions where the user has no Internet
 * connection capability.
 */
class NoInternetConnectionException(
        context: Context,
        cause: Throwable? = null
) : NetworkCommunicationException(
        context.getString(R.string.network_exception_no_internet_error),
        cause
)
