package com.intuit.spc.authorization.ui.challenge.onetimepassword

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction.ChallengeType
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.OneTimePasswordSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.SendOneTimePasswordResult
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.UpdateUserInfoDelegate
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.OneTimePasswordVerifier
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordResult

import kotlinx.coroutines.Job

/**
 * The view model for the one-time password challenge.
 */
class OneTimePasswordChallengeModel : CoroutineScopeViewModel() {

    /**
     * The most-recent one-time password retrieved.
     */
    val onRetrievedOneTimePassword = LiveEvent<String>()

    /**
     * The most-recent result of [sendOneTimePasswordAsync].
     */
    val onSendOneTimePasswordComplete = LiveEvent<AsyncResult<SendOneTimePasswordResult>>()

    /**
     * The most-recent result of [verifyOneTimePasswordAsync].
     */
    val onVerifyOneTimePasswordComplete = LiveEvent<AsyncResult<VerifyOneTimePasswordResult>>()

    /**
     * The most-recent result of [updateUserInfoAsync].
     */
    val onUserInfoUpdated = LiveEvent<AsyncResult<Unit>>()

    /**
     * The stored [SendOneTimePasswordResult] for this flow, if any.
     */
    var sendOneTimePasswordResult: SendOneTimePasswordResult? = null

    /**
     * Indicates if an OTP has been sent for this flow yet.
     */
    var didSendOneTimePassword = false

    /**
     * These stay null until updateUserInfoAsync succeeds. After that they hold the inputs of the
     * latest successful update.
     */
    var recordedPhoneNumber: String? = null
    var recordedPhoneCountry: Country? = null
    var recordedChallengeType: ChallengeType? = null

    /**
     * Asynchronously uses [sender] with [authClient] to send a one-time password.
     */
    fun sendOneTimePasswordAsync(sender: OneTimePasswordSender, authClient: AuthorizationClient) = launchForAsyncResult(onSendOneTimePasswordComplete) {
        sender.sendOneTimePassword(authClient)
    }

    /**
     * Asynchronously uses [verifier] with [authClient] to verify [oneTimePassword].
     */
    fun verifyOneTimePasswordAsync(verifier: OneTimePasswordVerifier, authClient: AuthorizationClient, oneTimePassword: String, challengeType: ChallengeType) = launchForAsyncResult(onVerifyOneTimePasswordComplete) {
        verifier.verifyOneTimePassword(authClient, oneTimePassword, challengeType)
    }

    /**
     * Asynchronously uses [updateUserInfoDelegate] and [authClient] to update an account's [phoneNumber].
     */
    fun updateUserInfoAsync(updateUserInfoDelegate: UpdateUserInfoDelegate, authClient: AuthorizationClient, phoneNumber: String, phoneCountry: Country, challengeType: ChallengeType, currentPassword: String?) = launchForAsyncResult(onUserInfoUpdated) {
        // These fields are only assigned after updateUserInfo returns without throwing, so a
        // failed update leaves the previous recorded values in place.
        val fullNumber = phoneNumber.getFullNumber(phoneCountry)
        updateUserInfoDelegate.updateUserInfo(authClient, fullNumber, currentPassword)
        // The raw user input is recorded, not the full number that was sent.
        recordedPhoneNumber = phoneNumber
        recordedPhoneCountry = phoneCountry
        recordedChallengeType = challengeType
    }

    /**
     * Converts a local, typically-user-inputted phone number (the receiver) and a [phoneCountry] into a full phone number.
     */
    private fun String.getFullNumber(phoneCountry: Country): String {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()

        var parsedPhoneNumber: Phonenumber.PhoneNumber?
        var fullNumber: String?

        try {
            // The parse is relative to the country's ISO code, so a local number without an
            // international prefix still resolves. For example, "(555) 123-4567" with the US code
            // gives nationalNumber 5551234567.
            parsedPhoneNumber = phoneNumberUtil.parseAndKeepRawInput(this, phoneCountry.iso2)
            // nationalNumber is numeric, so punctuation and spaces are dropped from the result.
            // Leading zeros are dropped as well.
            fullNumber = parsedPhoneNumber.nationalNumber.toString()
        } catch (exception: NumberParseException) {
            // If the number can't be parsed, the user input is sent unchanged rather than failing
            // the update.
            fullNumber = this
            exception.printStackTrace()
        }

        // The result is the country code, a space, then the number, such as "<countryCode>
        // 5551234567".
        return "${phoneCountry.countryCode} ${fullNumber}"
    }

}
