/*
 * Shows a list of sign-in challenge options and turns the chosen option into the next step of the
 * flow. On a fresh display it opens the option flagged primary without waiting for a tap. A
 * selected ConfirmationType either becomes a sub-challenge fragment (one-time password, phone
 * proofing, password or identity proofing) or leaves the list for account recovery or the help
 * page. The sub-challenge's result comes back through the onSubChallenge callbacks. A pass or an
 * extra challenge is forwarded upward; a failure rebuilds the list and turns off skipping through
 * the fragment-scoped ChallengeOptionsListModel.
 */
package com.intuit.spc.authorization.ui.challenge.challengeoptionslist

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.annotation.RawRes
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.mfa.data.AccountRecoveryConfirmationType
import com.intuit.spc.authorization.mfa.data.CareConfirmationType
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import com.intuit.spc.authorization.mfa.data.ConfirmationType
import com.intuit.spc.authorization.mfa.data.EmailConfirmationType
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.mfa.data.IdentityConfirmationType
import com.intuit.spc.authorization.mfa.data.PasswordInputConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.SmsOowConfirmationType
import com.intuit.spc.authorization.mfa.data.VoiceConfirmationType
import com.intuit.spc.authorization.mfa.data.getSingleConfirmationTypeFromChallengeOption
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.identityproofing.IdentityProofingChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.GoogleAuthenticatorSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.OneTimePasswordSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.SignInChallengeCodeSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.OneTimePasswordVerifier
import com.intuit.spc.authorization.ui.challenge.phoneproofing.PhoneProofingChallengeFragment
import com.intuit.spc.authorization.ui.challenge.verifypassword.VerifyPasswordChallengeFragment
import com.intuit.spc.authorization.ui.common.view.challengelist.ChallengeListView
import com.intuit.spc.authorization.ui.common.view.challengelist.ChallengeListViewDelegate
import com.intuit.spc.authorization.ui.signin.identifierfirst.AccountIdentifier
import kotlinx.android.parcel.Parcelize

/**
 * Registers itself as the ChallengeListView delegate, so taps on list rows arrive in
 * onConfirmationSelected.
 */
class ChallengeOptionsListFragment:
    BaseChallengeWithSubChallengesFragment<ChallengeOptionsListFragment.Config>(),
    ChallengeListViewDelegate {

    companion object {

        /**
         * The config is assigned straight to the instance and is read in onViewCreated, so it must
         * be set before the fragment's view is created.
         */
        fun newInstance(config: Config): ChallengeOptionsListFragment {

            val challengeOptionsListFragment = ChallengeOptionsListFragment()
            challengeOptionsListFragment.fragmentConfig = config

            return challengeOptionsListFragment
        }

    }

    @Parcelize
    data class Config(
        val challengeOptions: List<ChallengeOption>,
        val oneTimePasswordVerifier: OneTimePasswordVerifier,
        val accountIdentifier: AccountIdentifier?,
        val useClientCredentials: Boolean,
        val forgotPasswordGoesToAccountRecovery: Boolean,
        val learnMoreUrl: String?,
        @RawRes
        val legalPrivacyTextResId: Int?) : Parcelable

    /**
     * Every lookup in this class expects this layout to contain a ChallengeListView with the id
     * challengeListView.
     */
    override val initialChallengeLayout = R.layout.fragment_challenge_options_list

    /**
     * Scoped to this fragment through ViewModelProvider(this), so isFirstLoad outlives view
     * recreation on configuration changes.
     */
    private val challengeOptionsListModel: ChallengeOptionsListModel by lazy { ViewModelProvider(this).get(ChallengeOptionsListModel::class.java) }

    /**
     * Built on first use. The cast throws ClassCastException if authorizationClient is not an
     * AuthorizationClientInternal.
     */
    private val metricsContext by lazy {
        MetricsContext(
            MetricsScreenId.SECURITY_CHALLENGE.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(
            view,
            savedInstanceState
        )

        // Fires only on a fresh creation, so a restore from saved state does not count as another
        // screen load.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
        }

        requireView().findViewById<ChallengeListView>(R.id.challengeListView).delegate = this
        // Skipping is allowed only while isFirstLoad is true, which stays so until a sub-challenge
        // fails once.
        requireView().findViewById<ChallengeListView>(R.id.challengeListView).canSkipChallenges = challengeOptionsListModel.isFirstLoad
        requireView().findViewById<ChallengeListView>(R.id.challengeListView).addChallengeOptions(fragmentConfig.challengeOptions)

        // Skipped on recreation, so restoring the fragment does not push the primary challenge a
        // second time.
        if (savedInstanceState == null) {

            // On first display, go straight to the primary challenge if there is one
            val primaryChallengeOption = fragmentConfig.challengeOptions.firstOrNull { it.primary }

            // Only the first option with primary set is used; with none, the user picks from the
            // list.
            if (primaryChallengeOption != null) {

                val confirmationType = getSingleConfirmationTypeFromChallengeOption(
                    primaryChallengeOption,
                    authorizationClient.context
                )

                if (confirmationType != null) {
                    onConfirmationSelected(confirmationType)
                }
                else {
                    // The list stays on screen so the user can still choose another option by
                    // hand.
                    Logger.getInstance().logError("Could not create confirmation type for challenge type \"${primaryChallengeOption.type}\"")
                }

            }

        }

    }

    override fun onResume() {

        super.onResume()

        // Options are enabled again on every resume, for example after returning from the help
        // page opened in onConfirmationSelected.
        requireView().findViewById<ChallengeListView>(R.id.challengeListView).setOptionsEnabled(true)

    }

    override fun onConfirmationSelected(confirmationType: ConfirmationType) {

        // The tap metric is sent only for types that have a label; identity and account recovery
        // map to null and send none.
        getMetricsUiElementId(confirmationType)?.let {
            metricsContext.broadcastTap(it)
        }

        // Each branch yields the fragment to add. Branches that leave the list or cannot be
        // handled return early, so addSubChallengeFragment is never reached for them.
        val nextChallengeFragment = when (confirmationType) {
            is SMSConfirmationType,
            is VoiceConfirmationType,
            is EmailConfirmationType -> createOneTimePasswordChallengeFragment(
                SignInChallengeCodeSender(confirmationType as ConfirmationCodeEntryType, null, fragmentConfig.useClientCredentials))
            is GoogleAuthenticatorConfirmationType -> createOneTimePasswordChallengeFragment(
                GoogleAuthenticatorSender(confirmationType))
            is SmsOowConfirmationType -> PhoneProofingChallengeFragment.newInstance(
                PhoneProofingChallengeFragment.Config(authorizationClient.phoneProofingHelpUrlInternal)
            )

            is PasswordInputConfirmationType -> VerifyPasswordChallengeFragment.newInstance(
                VerifyPasswordChallengeFragment.Config(
                    fragmentConfig.accountIdentifier,
                    fragmentConfig.learnMoreUrl,
                    fragmentConfig.legalPrivacyTextResId,
                    fragmentConfig.forgotPasswordGoesToAccountRecovery,
                    fragmentConfig.useClientCredentials,
                )
            )

            is IdentityConfirmationType -> IdentityProofingChallengeFragment.newInstance(
                IdentityProofingChallengeFragment.Config(
                    confirmationType.country ?: "")
            )

            is AccountRecoveryConfirmationType -> {
                // Hands off to account recovery instead of adding a sub-challenge.
                startAccountRecovery(
                    null,
                    null,
                    true,
                    true
                )
                return
            }

            is CareConfirmationType -> {
                // Opens the sign-in help URL for this offering with ACTION_VIEW. startActivity
                // throws ActivityNotFoundException if no app can handle the intent.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(authorizationClient.configurationUtil.getSignInHelpUrl(offeringId))
                    )
                )
                return
            }

            else -> {

                // An unhandled type is logged and ignored, and the list stays unchanged.
                Logger.getInstance().logError("Confirmation type ${confirmationType::class.simpleName} not supported in ${this::class.simpleName}.onConfirmationSelected.")
                return
            }

        }

        // The result of this sub-challenge comes back through onSubChallengePassed,
        // onSubChallengeFailed or onSubChallengeAdditionalChallengeRequired.
        addSubChallengeFragment(nextChallengeFragment)

    }

    /**
     * Maps a type to its tap-metric label, for example SMSConfirmationType to "SMS OTP". Types not
     * listed return null.
     */
    private fun getMetricsUiElementId(confirmationType: ConfirmationType): String? {

        return when (confirmationType) {
            is SMSConfirmationType -> "SMS OTP"
            is VoiceConfirmationType -> "Voice"
            is EmailConfirmationType -> "Email"
            is GoogleAuthenticatorConfirmationType -> "TOTP"
            is SmsOowConfirmationType -> "SMS OOW"
            is PasswordInputConfirmationType -> "Password"
            is CareConfirmationType -> "Contact Support"
            else -> null
        }

    }

    /**
     * All three code senders share the verifier from the config. EditBehaviour.NotEditable is
     * passed for every one-time password screen.
     */
    private fun createOneTimePasswordChallengeFragment(oneTimePasswordSender: OneTimePasswordSender): OneTimePasswordChallengeFragment {

        return OneTimePasswordChallengeFragment.newInstance(
            OneTimePasswordChallengeFragment.Config(
                oneTimePasswordSender,
                fragmentConfig.oneTimePasswordVerifier,
                EditBehaviour.NotEditable))

    }

    /**
     * A passed sub-challenge counts as passing this whole challenge.
     */
    override fun onSubChallengePassed() {

        notifyChallengePassed()

    }

    override fun onSubChallengeFailed() {

        // From now on isFirstLoad stays false for the life of the model, so skipping stays off
        // after the first failure.
        challengeOptionsListModel.isFirstLoad = false

        requireView().findViewById<ChallengeListView>(R.id.challengeListView).setOptionsEnabled(true)
        requireView().findViewById<ChallengeListView>(R.id.challengeListView).canSkipChallenges = challengeOptionsListModel.isFirstLoad

        // The existing rows are cleared first so that addChallengeOptions does not add every
        // option a second time.
        requireView().findViewById<ChallengeListView>(R.id.challengeListView).removeAllViews()
        requireView().findViewById<ChallengeListView>(R.id.challengeListView).addChallengeOptions(fragmentConfig.challengeOptions)

        // Removing the failed sub-challenge returns the user to the rebuilt list.
        removeSubChallengeFragment()

    }

    /**
     * Passed upward unchanged; this fragment does not handle extra challenges itself.
     */
    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {

        notifyAdditionalChallengeRequired(additionalChallenge)

    }

}
