package com.intuit.iip.fido.nnl.transaction

internal interface INnlDeregTransaction {
    suspend fun dereg(message: String)
}
