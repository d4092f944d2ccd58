/*
 * Choice to enter the password again. Its label depends on the option's primary flag, and its
 * display value is null.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

/**
 * Confirmation type that asks the user to enter the password again.
 */
class PasswordInputConfirmationType(private val challengeOption: ChallengeOption) : ConfirmationType() {

    override fun getDisplayLabel(context: Context): String {
        // A primary option gets the try-again wording, and any other option gets the
        // enter-password wording.
        return if (challengeOption.primary) {
            context.getString(R.string.step_up_try_password_again_choice)
        } else {
            context.getString(R.string.step_up_enter_password_choice)
        }
    }

    override fun getDisplayValue(context: Context?): String? {
        return null
    }
}
