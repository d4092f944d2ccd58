/*
 * Builds a step that is applied to a SecureDataTransaction after sign-in. When invoked, it records
 * the current time as a sign-in date and copies the username and user ID pseudonym from the
 * UserIdentifierInfo given at construction. The date is taken when the step is invoked, not when
 * it is built.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import com.intuit.spc.authorization.handshake.internal.http.data.UserIdentifierInfo
import com.intuit.spc.authorization.handshake.internal.security.SecureDataTransaction
import com.intuit.spc.authorization.handshake.internal.security.addSignInDateTime
import java.util.Date

class SignInDataUpdate(private val userIdentifierInfo: UserIdentifierInfo):
    (SecureDataTransaction) -> Unit {

    override fun invoke(secureDataTransaction: SecureDataTransaction) {
        // Save a sign-in date time
        secureDataTransaction.addSignInDateTime(Date())

        // Save the user's user name
        secureDataTransaction.username = userIdentifierInfo.username

        // Save the user ID pseudonym
        secureDataTransaction.userIdPseudonym = userIdentifierInfo.userIdPseudonym
    }
}
