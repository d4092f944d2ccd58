/*
 * Abstract base for code-entry confirmation types, adding screen text resources, a challenge type,
 * metrics values and the expected code length.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * A confirmation by a code the user types in.
 */
abstract class ConfirmationCodeEntryType : ConfirmationType() {
    abstract val title: Int
    abstract val helpText: Int
    /**
     * Defaults to 0, paired with hasInfo returning false.
     */
    open val infoText: Int = 0
    abstract val challengeType: BaseMFATransaction.ChallengeType
    abstract val metricsScreenIdValue: String
    abstract val negativeMetricsEventValue: String
    /**
     * Starts at 6; the senders overwrite it with the length the server reports.
     */
    open var confirmationCodeLength: Int = DEFAULT_CODE_LENGTH

    open fun hasInfo(): Boolean = false

    abstract fun getDescription(context: Context): CharSequence

    companion object {
        const val DEFAULT_CODE_LENGTH = 6
    }
}
