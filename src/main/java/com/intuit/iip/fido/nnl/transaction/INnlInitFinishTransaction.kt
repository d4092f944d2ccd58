package com.intuit.iip.fido.nnl.transaction

/**
 * init must run before finish on the same transaction, because finish reuses state that init sets.
 */
internal interface INnlInitFinishTransaction {
    suspend fun init(message: String): String
    suspend fun finish(message: String)
}
