/*
 * Describes the out-of-band SMS factor as a confirmation-code entry type: it reuses the SMS screen
 * strings but reports the SMS_OOW challenge type, picks between two labels through a mutable flag,
 * offers no display value, and names its metrics screen Phone Proofing.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * An SMS text message authentication factor (TFA)
 */
class SmsOowConfirmationType : ConfirmationCodeEntryType() {
    override val title: Int = R.string.mfa_sms_confirmation_code_entry_title

    /**
     * Read on each getDisplayLabel call, so setting it changes the label returned from then on;
     * false by default.
     */
    var useAlternateLabel = false

    override fun getDescription(context: Context): CharSequence {
        return context.getString(R.string.mfa_sms_confirmation_code_entry_description)
    }

    override fun getDisplayLabel(context: Context): String {
        return if (useAlternateLabel) {
            context.getString(R.string.mfa_sms_oow_alternate_label)
        }
        else {
            context.getString(R.string.mfa_sms_oow_label)
        }
    }

    /**
     * Always null, for any context.
     */
    override fun getDisplayValue(context: Context?): String? = null

    override val helpText: Int = R.string.mfa_sms_confirmation_code_no_code_message

    override val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.SMS_OOW

    override val metricsScreenIdValue: String = "Phone Proofing"
    override val negativeMetricsEventValue: String = "Did not receive a text message"

}
