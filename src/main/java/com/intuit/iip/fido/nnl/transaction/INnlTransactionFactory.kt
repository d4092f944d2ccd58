package com.intuit.iip.fido.nnl.transaction

import com.intuit.iip.fido.FidoAuthenticatorType

/**
 * Creates the server transactions NnlFidoClient runs around the local UAF operations.
 */
interface INnlTransactionFactory {
    fun createRegTransaction(authenticator: FidoAuthenticatorType): INnlInitFinishTransaction

    fun createAuthTransaction(authenticator: FidoAuthenticatorType): INnlInitFinishTransaction

    /**
     * Unlike registration and sign-in, this one accepts a null authenticator.
     */
    fun createDeregTransaction(authenticator: FidoAuthenticatorType?): INnlDeregTransaction

    fun createLocalDeregTransaction(): INnlLocalDeregTransaction
}
