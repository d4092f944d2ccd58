/*
 * Runs FIDO UAF registration as two server steps, both tagged with the authenticator type's
 * policy. init returns the server's reply message, and finish sends the final message and then
 * stores the returned registration handle and user pseudonym.
 */
package com.intuit.iip.fido.nnl.transaction

import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.awaitWithPossibleCaptcha
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext

class IntuitNnlRegTransaction(
    private val authProvider: AuthProvider,
    private val accountsService: AccountsService,
    private val fidoAuthenticatorType: FidoAuthenticatorType
) : INnlInitFinishTransaction {

    override suspend fun init(message: String): String =
            accountsService.uafRegInit(AccountsService.UafRegRequest(fidoAuthenticatorType.nnlPolicy, message)).await().message

    override suspend fun finish(message: String) {
        // This call may be answered with a captcha in the FIDO registration context. The
        // registration is stored only after the await returns, so a failure stores nothing.
        accountsService.uafRegFinish(AccountsService.UafRegRequest(fidoAuthenticatorType.nnlPolicy, message))
                .awaitWithPossibleCaptcha(CaptchaCallingContext.FIDO_REG)
                .also { authProvider.storeFidoRegistration(fidoAuthenticatorType, it.registrationHandle, it.userIdPseudonym) }
    }
}
