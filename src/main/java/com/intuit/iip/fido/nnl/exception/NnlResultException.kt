package com.intuit.iip.fido.nnl.exception

import com.dorrotro.android.client.appsdk.ResultType

/**
 * A UAF SDK call that ended with a non-success result; the message is meant for the user.
 */
internal class NnlResultException(val resultType: ResultType, message: String) : NnlException(message)
