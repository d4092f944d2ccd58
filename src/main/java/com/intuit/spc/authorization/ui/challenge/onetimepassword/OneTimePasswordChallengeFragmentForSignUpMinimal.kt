/*
 * Adapts the one-time password challenge fragment to a minimal sign-up flow. Back presses open a
 * dialog offering email and password instead. Code entry is always added with skipping delayed.
 * The phone number is saved into a view-model when code entry is added and is later reported if
 * the challenge is skipped.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType

class OneTimePasswordChallengeFragmentForSignUpMinimal : OneTimePasswordChallengeFragment() {

    /**
     * Scoped with viewModels(), so the saved phone number survives configuration changes of this
     * fragment.
     */
    private val oneTimePasswordChallengeForSignUpMinimalModel : OneTimePasswordChallengeForSignUpMinimalModel by viewModels()

    override fun backButtonClicked(backButton: ImageButton) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.want_to_use_email_password_instead)
            .setPositiveButton(R.string.yes) { _, _ ->
                notifyChallengeSkipped(oneTimePasswordChallengeForSignUpMinimalModel.phoneNumber)
            }
            .setNegativeButton(R.string.continue_with_phone) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun addCodeEntryFragment(
        confirmationCodeEntryType: ConfirmationCodeEntryType,
        codeLength: Int,
        shouldDelaySkip: Boolean
    ) {
        // Skipping is always delayed in the minimal sign-up flow
        super.addCodeEntryFragment(confirmationCodeEntryType, codeLength, true)
        oneTimePasswordChallengeForSignUpMinimalModel.phoneNumber = confirmationCodeEntryType.getDisplayValue(requireContext())
    }

    companion object {

        fun newInstance(config: Config): OneTimePasswordChallengeFragmentForSignUpMinimal {
            return OneTimePasswordChallengeFragmentForSignUpMinimal().apply {
                // Set inside apply so the config exists before the fragment is attached.
                fragmentConfig = config
            }
        }
    }
}
