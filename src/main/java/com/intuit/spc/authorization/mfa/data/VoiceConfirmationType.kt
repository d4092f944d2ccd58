/*
 * Describes the voice-call code factor: it supplies the voice entry screen's strings, marks the
 * factor as having info text, and reports the VOICE challenge type and voice-specific metrics
 * names.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * A voice call authentication factor (TFA)
 */
open class VoiceConfirmationType : PhoneNumberConfirmationType() {
    override val title: Int = R.string.mfa_voice_confirmation_code_entry_title
    override val infoText: Int = R.string.mfa_voice_confirmation_code_entry_info

    /**
     * Returns true unconditionally, which goes with the infoText override above it.
     */
    override fun hasInfo(): Boolean = true

    override fun getDescription(context: Context): CharSequence {
        return context.getString(R.string.mfa_voice_confirmation_code_entry_description)
    }

    override fun getDisplayLabel(context: Context): String {
        return context.getString(R.string.mfa_voice_label)
    }

    override val helpText: Int = R.string.mfa_voice_confirmation_code_no_code_message

    override val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.VOICE

    override val metricsScreenIdValue: String = "Voice OTP Entry"
    /**
     * Event value recorded when the user reports getting no call.
     */
    override val negativeMetricsEventValue: String = "Did not receive a call"
}
