/*
 * Suspending FIDO calls to register, authenticate and deregister per authenticator type, plus
 * clearing local registrations, each returning a FidoResult.
 */
package com.intuit.iip.fido

interface IFidoClient {
    suspend fun register(authenticator: FidoAuthenticatorType, promptListener: IFidoPromptListener): FidoResult

    suspend fun authenticate(authenticator: FidoAuthenticatorType, promptListener: IFidoPromptListener): FidoResult

    suspend fun deregister(authenticator: FidoAuthenticatorType?): FidoResult

    suspend fun deleteLocalRegistrations(): FidoResult
}
