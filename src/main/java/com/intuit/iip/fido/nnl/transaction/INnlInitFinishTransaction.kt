/*
 * Two-step suspending transaction in which init returns a message and finish consumes one.
 */
package com.intuit.iip.fido.nnl.transaction

interface INnlInitFinishTransaction {
    suspend fun init(initResponse: String): String
    suspend fun finish(message: String)
}
