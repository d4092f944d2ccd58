/*
 * Outcome of a FIDO operation: success, user cancellation, or a failure carrying its cause.
 */
package com.intuit.iip.fido

sealed class FidoResult {
    object Success : FidoResult()
    object Cancel : FidoResult()
    class Failure(val throwable: Throwable) : FidoResult()
}
