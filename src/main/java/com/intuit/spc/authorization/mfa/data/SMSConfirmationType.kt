/*
 * Describes the SMS one-time-code factor: string resources for the entry screen's title,
 * description, label and no-code help, the SMS challenge type for the MFA transaction, and metrics
 * names for the screen and the no-code event.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * An SMS text message authentication factor (TFA)
 */
open class SMSConfirmationType : PhoneNumberConfirmationType() {
    override val title: Int = R.string.mfa_sms_confirmation_code_entry_title

    override fun getDescription(context: Context): CharSequence {
        return context.getString(R.string.mfa_sms_confirmation_code_entry_description)
    }

    override fun getDisplayLabel(context: Context): String {
        return context.getString(R.string.mfa_sms_label)
    }

    override val helpText: Int = R.string.mfa_sms_confirmation_code_no_code_message

    override val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.SMS

    /**
     * Screen name reported to metrics; the out-of-band SMS type reuses the no-code event value
     * below.
     */
    override val metricsScreenIdValue: String = "SMS OTP Entry"
    override val negativeMetricsEventValue: String = "Did not receive a text message"
}
