/*
 * Contract for a suspending deregistration step driven by a server init response.
 */
package com.intuit.iip.fido.nnl.transaction

interface INnlDeregTransaction {
    suspend fun dereg(initResponse: String)
}
