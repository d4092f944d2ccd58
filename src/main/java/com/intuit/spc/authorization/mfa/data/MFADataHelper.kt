/*
 * Turns server challenge options into confirmation types in the same order, one per recognised
 * type. Options with an unrecognised type map to null and are dropped before the list is returned.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

fun getConfirmationTypesFromChallengeOptions(
    challengeOptions: List<ChallengeOption>,
    context: Context?
): List<ConfirmationType> {
    val confirmationTypeList: List<ConfirmationType?> = challengeOptions.map { challengeOption ->
        getSingleConfirmationTypeFromChallengeOption(
            challengeOption,
            context
        )
    }

    // If both an SMS out-of-wallet option and an SMS code option are present, the first
    // out-of-wallet entry is set to use its alternate label. When only one kind is present, every
    // label stays as it is.
    val smsOow = confirmationTypeList.filterIsInstance<SmsOowConfirmationType>()
    val smsOtp = confirmationTypeList.filterIsInstance<SMSConfirmationType>()
    if (smsOow.isNotEmpty() && smsOtp.isNotEmpty()) {
        smsOow.first().useAlternateLabel = true
    }
    return confirmationTypeList.filterNotNull()
}

fun getSingleConfirmationTypeFromChallengeOption(
    challengeOption: ChallengeOption,
    context: Context?
): ConfirmationType? = when (challengeOption.type) {
    // A missing token format gives a code length of 0.
    AuthChallenge.TIME_BASED_OTP -> GoogleAuthenticatorConfirmationType(
        challengeOption.tokenFormat?.minLength
            ?: 0, context
    )

    AuthChallenge.SMS_OTP -> SMSConfirmationType().apply { maskedDestination = challengeOption.value }
    AuthChallenge.VOICE_OTP -> VoiceConfirmationType().apply { maskedDestination = challengeOption.value }
    AuthChallenge.EMAIL_OTP -> EmailConfirmationType().apply { maskedDestination = challengeOption.value }
    AuthChallenge.IDENTITY_PROOFING -> IdentityConfirmationType().apply { country = challengeOption.country ?: "" }
    // These types take nothing from the option. PasswordInputConfirmationType is the exception: it
    // keeps the whole option so it can choose its label.
    AuthChallenge.SMS_OOW -> SmsOowConfirmationType()
    AuthChallenge.PASSWORD -> PasswordInputConfirmationType(challengeOption)
    AuthChallenge.AR_OOW_KBA -> AccountRecoveryConfirmationType()
    AuthChallenge.CARE -> CareConfirmationType()
    else -> null
}
