package com.intuit.iip.fido.nnl.transaction

/**
 * Removes the FIDO data kept on this device, without a server call.
 */
interface INnlLocalDeregTransaction {
    /**
     * Suspends, so call it from a coroutine; no server call is made.
     */
    suspend fun dereg()
}
