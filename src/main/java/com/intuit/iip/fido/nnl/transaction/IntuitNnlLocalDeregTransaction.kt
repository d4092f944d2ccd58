/*
 * Removes locally stored FIDO data by running deleteFidoData in a blocking secure-data
 * transaction, with no server call.
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.security.deleteFidoData

class IntuitNnlLocalDeregTransaction(private val authClient: AuthorizationClient) : INnlLocalDeregTransaction {
    override suspend fun dereg() {
        authClient.secureData.transactionBlocking {
            deleteFidoData()
        }
    }
}
