/*
 * Open exception with an optional message and cause, both defaulting to null.
 */
package com.intuit.iip.fido.nnl.exception

internal open class NnlException(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
