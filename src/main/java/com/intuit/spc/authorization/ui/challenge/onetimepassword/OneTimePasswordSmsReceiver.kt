package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.intuit.spc.authorization.handshake.internal.Logger

import java.util.regex.Pattern

/**
 * A [BroadcastReceiver] tuned to the SMS one-time password format and extraction.
 *
 * If [Status.SUCCESS] is received, [oneTimePasswordTargetLiveData] will receive
 * the one-time password retrieved by matching to [oneTimePasswordPattern].
 */
class OneTimePasswordSmsReceiver(
    private val oneTimePasswordLength: Int,
    private val oneTimePasswordTargetLiveData: MutableLiveData<String>
) : BroadcastReceiver() {

    /**
     * This represents an OTP of length [oneTimePasswordLength], and it's only usable
     * for matching in [onReceive].
     */
    // If oneTimePasswordLength is 6, this is /[0-9]{6}/. This matches a string with six numerical digits.
    private val oneTimePasswordPattern = Pattern.compile("[0-9]{$oneTimePasswordLength}")

    override fun onReceive(context: Context, intent: Intent) {

        // A length of zero or less would build a pattern that matches an empty string, so such a
        // receiver ignores every broadcast.
        if (oneTimePasswordLength <= 0) {
            Logger.getInstance().logError("${this::class.simpleName}: one-time password length is ${oneTimePasswordLength}")
            return
        }

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.action, true)) {

            val extras = intent.extras
            // A missing or non-Status extra becomes null, which never equals SUCCESS.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
            val statusCode = status?.statusCode

            if (statusCode == CommonStatusCodes.SUCCESS) {

                // This cast throws if the message extra is absent on a successful status.
                val message = intent.extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                val matcher = oneTimePasswordPattern.matcher(message)

                // find takes the first run of the required length anywhere in the message. A
                // longer digit run yields only its first digits.
                if (matcher.find()) {
                    oneTimePasswordTargetLiveData.postValue(matcher.group())
                }

            }

        }

    }

}
