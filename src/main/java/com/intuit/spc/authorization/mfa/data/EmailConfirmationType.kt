/*
 * Describes the email one-time-code challenge. It supplies fixed resource IDs for the title, help
 * and info text, metrics strings and the EMAIL challenge type, and uses the masked address as its
 * display value.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

open class EmailConfirmationType : ConfirmationCodeEntryType() {
    override val title: Int = R.string.mfa_email_confirmation_code_entry_title
    override val helpText: Int = R.string.mfa_email_confirmation_code_no_code_message
    override val infoText: Int = R.string.mfa_email_confirmation_code_entry_info
    override val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.EMAIL
    override val metricsScreenIdValue: String = "Email OTP Entry"
    override val negativeMetricsEventValue: String = "Did not receive an email message"

    override fun getDisplayLabel(context: Context): String = context.getString(R.string.mfa_email_label)
    override fun getDisplayValue(context: Context?): String? = maskedDestination?.replace('*', '\u2022')
    override fun getDescription(context: Context): CharSequence =
        context.getString(R.string.mfa_email_confirmation_code_entry_description)

    override fun hasInfo(): Boolean = true
}
