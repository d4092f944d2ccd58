/*
 * Pairs the expected kind of code entry with the number of characters in the code.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.sender

import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType

data class SendOneTimePasswordResult(
    val confirmationCodeEntryType: ConfirmationCodeEntryType,
    val codeLength: Int
)
