package com.intuit.spc.authorization.ui.common.view.challengelist

import android.content.Context
import android.util.AttributeSet
import android.widget.TableLayout
import android.widget.TableRow
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.mfa.data.ConfirmationType
import com.intuit.spc.authorization.mfa.data.EmailConfirmationType
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.mfa.data.IdentityConfirmationType
import com.intuit.spc.authorization.mfa.data.PasswordInputConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.SmsOowConfirmationType
import com.intuit.spc.authorization.mfa.data.VoiceConfirmationType
import com.intuit.spc.authorization.mfa.data.CareConfirmationType
import com.intuit.spc.authorization.mfa.data.getConfirmationTypesFromChallengeOptions

/**
 * A view for displaying one or more confirmation options with descriptions and forwarding when the
 * user selects a particular option.
 *
 * @constructor Create empty Challenge list view
 */
class ChallengeListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : TableLayout(context, attributeSet) {

    /**
     * Every column can stretch and shrink, so rows fill the width without overflowing it.
     */
    init {
        isStretchAllColumns = true
        isShrinkAllColumns = true
    }

    /**
     * Whether identity challenges are left out when an SMS_OOW challenge is offered.
     */
    var canSkipChallenges: Boolean = false

    /**
     * The ChallengeListViewDelegate instance to notify of view events.
     */
    var delegate: ChallengeListViewDelegate? = null

    /**
     * Adds a list of challenge options to this view.
     *
     * @param challengeOptions A list of challenge options.
     */
    fun addChallengeOptions(challengeOptions: List<ChallengeOption>) {
        // First, convert the challenge / confirmation data into an object model we can display.
        val confirmationTypes = getConfirmationTypesFromChallengeOptions(challengeOptions, context)

        // Second, check if any of the available confirmation types are of SMS_OOW type.
        val hasSmsOowConfirmation = confirmationTypes.any { it is SmsOowConfirmationType }

        // Third, create a method to short-circuit if SMS_OOW challenge exists.
        val shouldSkipChallenge = { type: ConfirmationType ->
            type is IdentityConfirmationType && canSkipChallenges && hasSmsOowConfirmation
        }

        // Fourth, for each confirmation type offered, add the appropriate view as a child.
        for (confirmationType in confirmationTypes) {
            // Identity options are dropped only when skipping is allowed and an SMS_OOW option is
            // also present. Otherwise every option is shown.
            if (shouldSkipChallenge(confirmationType)) {
                continue
            }

            val row = createTableRowForConfirmationType(confirmationType)
            // The listener captures this row's own confirmation type, so each row reports the
            // option it was built for.
            row.setOnClickListener { onChallengeSelected(confirmationType) }
            // The row is tagged with the option's class, so the row for a given confirmation type
            // can be found later.
            row.tag = confirmationType::class
            addView(row)
        }
    }

    /**
     * Create a TableRow with the appropriate layout for a particular confirmation type.
     */
    private fun createTableRowForConfirmationType(confirmationType: ConfirmationType): TableRow =
            when (confirmationType) {
                is IdentityConfirmationType,
                is GoogleAuthenticatorConfirmationType,
                is PasswordInputConfirmationType,
                is SmsOowConfirmationType -> ConfirmationTypeSingleLineTableRow(context, confirmationType)
                is SMSConfirmationType,
                is EmailConfirmationType,
                is VoiceConfirmationType -> ConfirmationTypeMultiLineTableRow(context, confirmationType)
                is CareConfirmationType -> ConfirmationTypeLinkTableRow(context, confirmationType)
                else -> ConfirmationTypeSingleLineTableRow(context, confirmationType)
            }

    /**
     * If a delegate is set, disable the entire list view and notify the delegate of the
     * confirmation type selected.
     */
    private fun onChallengeSelected(confirmationType: ConfirmationType) {
        // Without a delegate a tap does nothing and the list stays enabled. With one, all rows are
        // disabled before the delegate is notified, so a second tap cannot select another option.
        // The caller must re-enable them with setOptionsEnabled if needed.
        delegate?.let {
            setOptionsEnabled(false)
            it.onConfirmationSelected(confirmationType)
        }
    }

    /**
     * Enable or disable all options in the list.
     */
    fun setOptionsEnabled(enabled: Boolean) {
        (0 until childCount)
                .map { getChildAt(it) }
                .forEach { view -> view.isEnabled = enabled }
    }

}
