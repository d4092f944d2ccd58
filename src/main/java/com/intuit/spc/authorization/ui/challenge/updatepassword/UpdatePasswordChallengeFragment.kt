package com.intuit.spc.authorization.ui.challenge.updatepassword

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.custom.widget.TypeFacedButton
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.getUserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.challengeoptionslist.ChallengeOptionsListFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordView
import com.intuit.spc.authorization.util.CommonUtil

/**
 * Fragment which provides UI for user to change their password
 */
class UpdatePasswordChallengeFragment : BaseChallengeWithSubChallengesFragment<UpdatePasswordChallengeFragment.Config>(),
    CreatePasswordDelegate {
    /**
     * Layout depends on whether the password is being collected or updated.
     */
    override val initialChallengeLayout: Int by lazy {
        // Both layouts must define createPasswordView and continueButton, which onViewCreated
        // looks up for every flow; the learn-more, legal and message views are looked up only in
        // the COLLECT flow.
        if (fragmentConfig.updatePasswordFlow == UpdatePasswordFlow.COLLECT) {
            R.layout.fragment_challenge_collect_password
        } else {
            R.layout.fragment_challenge_update_password
        }
    }

    private val updatePasswordChallengeModel: UpdatePasswordChallengeModel by lazy { ViewModelProvider(this).get(UpdatePasswordChallengeModel::class.java) }

    private val metricsContext by lazy {
        val screenId = if (fragmentConfig.updatePasswordFlow == UpdatePasswordFlow.COLLECT)
            MetricsScreenId.CREATE_PASSWORD.value
        else
            MetricsScreenId.PASSWORD_UPDATE.value

        // The screen id depends on the flow, so the same fragment reports as create-password or
        // password-update.
        MetricsContext(screenId, authorizationClient.offeringId, (authorizationClient as AuthorizationClientInternal).getUserIdPseudonym())
    }

    /**
     * Called to do initial creation of a fragment. This is called after [onAttach] and before
     * {onCreateView}.
     * Observes the result of the password update async call.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     * this is the state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with the fragment as owner keeps the observer across view recreation, and a
        // result delivered after a configuration change still reaches notifyChallengePassed or the
        // error dialog.
        updatePasswordChallengeModel.onUpdatePasswordComplete.observe(this, Observer { result ->
            when (result) {
                is AsyncResult.Success -> notifyChallengePassed()
                is AsyncResult.Error -> {
                    dismissProgressDialog()
                    showCancelableDialog(getString(R.string.default_error), result.exception.localizedMessage) {
                        // Re-enables the button so the user can retry after a failed update, since
                        // onContinue disabled it.
                        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = true
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a fresh creation reports the screen load, so rotation does not count the screen
        // twice.
        if (savedInstanceState == null)
            metricsContext.broadcastScreenLoaded()

        // Show step-up specific views
        if (fragmentConfig.updatePasswordFlow == UpdatePasswordFlow.COLLECT) {
            configureLearnMoreLink()
            configureLegalPrivacyText()
            configureCollectPasswordText()
        }

        requireView().findViewById<CreatePasswordView>(R.id.createPasswordView).setCreatePasswordDelegate(this)
        requireView().findViewById<CreatePasswordView>(R.id.createPasswordView).screenId = metricsContext.screenId
        requireView().findViewById<CreatePasswordView>(R.id.createPasswordView).userIdPseudonym = userIdPseudonym
        // Restored from the view model so the button state survives recreation without waiting for
        // the next text change.
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = updatePasswordChallengeModel.isPasswordValid
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).setOnClickListener {
            metricsContext.broadcastTap("Bottom Button")
            onContinue()
        }
    }

    private fun configureLearnMoreLink() {
        // Show learn more link, if config provides one
        if (fragmentConfig.learnMoreUrl == null) {
            requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).visibility = View.GONE
        } else {
            // The URL is inserted into markup unescaped; the link text comes from a string
            // resource.
            requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).text = HtmlCompat.fromHtml(
                "<a href=\"${fragmentConfig.learnMoreUrl}\">${getString(R.string.step_up_learn_more)}</a>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).movementMethod = LinkMovementMethod.getInstance()
            // Called after the movement method is set so the spans created by fromHtml are the
            // ones rewritten.
            CommonUtil.applyDefensiveURLSpan(
                textView = requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView),
                authorizationClient = authorizationClientActivityInteraction,
                useExternalBrowser = false
            )
        }
    }

    private fun configureLegalPrivacyText() {
        // Show legal privacy link, if config provides resource id for text
        val legalPrivacyTextResId = fragmentConfig.legalPrivacyTextResId
        when (legalPrivacyTextResId) {
            null -> {
                requireView().findViewById<LinearLayout>(R.id.legalPrivacyLayout).visibility = View.GONE
            }
            else -> {
                configureLegalLinks(
                    requireView().findViewById<TypeFacedTextView>(R.id.legal_privacy_tv),
                    requireView().findViewById<TypeFacedTextView>(R.id.updatedOnTextView),
                    getString(legalPrivacyTextResId)
                )
            }
        }
    }

    private fun configureCollectPasswordText() {
        requireView().findViewById<TypeFacedTextView>(R.id.collectPasswordMessageTextView).text = getString(
            R.string.step_up_create_password_message,
            applicationDisplayName
        )
    }

    /**
     * Gets the current userId
     *
     * @return [String]? unique identifier of the current user.
     */
    override fun getUserId(): String? {
        // Reads the username from secure storage synchronously, which blocks the calling thread
        // until the transaction completes.
        return authorizationClient.secureData.transactionBlocking { username }
    }

    override fun handleCreatePasswordEditorAction() {
        metricsContext.broadcastTap("Keyboard")
        onContinue()
    }

    /**
     * Notifies the fragment that the contents of the field have been changed e.g. enabling the continue button based on
     * whether or not the contents of the field are valid.
     *
     * @param isValid [Boolean] representing the current contents of the update password field are valid or not.
     */
    override fun onPasswordChanged(isValid: Boolean) {
        // The password is kept in the view model so onContinue can still read it after the view is
        // recreated.
        updatePasswordChallengeModel.enteredPassword = requireView().findViewById<CreatePasswordView>(R.id.createPasswordView).password
        updatePasswordChallengeModel.isPasswordValid = isValid
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = isValid
    }

    /**
     * Notifies the fragment that password is valid and continue button has been clicked. If there are other challenges
     * then a new challenge options list fragment is added for the user to select additional challenge(s). Otherwise, the update
     * password async process is initiated and a progress bar is shown.
     */
    private fun onContinue() {
        // Dismiss the keyboard
        authorizationClientActivityInteraction?.dismissKeyboard()
        // Disabled here to block repeat submissions from a tap and the keyboard action; it is
        // re-enabled only when the error dialog is dismissed or the password changes.
        requireView().findViewById<TypeFacedButton>(R.id.continueButton).isEnabled = false
        // Show challenge options list
        val accompaniedChallenges = fragmentConfig.accompaniedChallenges
        // Sub-challenges are offered whenever accompanied challenges are present; otherwise the
        // password is submitted directly.
        if (null != accompaniedChallenges &&
            accompaniedChallenges.isNotEmpty()
        ) {
            addSubChallengeFragment(
                ChallengeOptionsListFragment.newInstance(
                    ChallengeOptionsListFragment.Config(
                        challengeOptions = accompaniedChallenges,
                        oneTimePasswordVerifier = UpdatePasswordOneTimePasswordVerifier(
                            password = updatePasswordChallengeModel.enteredPassword,
                            updatePasswordFlow = fragmentConfig.updatePasswordFlow,
                            isTokenRestricted = fragmentConfig.isTokenRestricted
                        ),
                        accountIdentifier = null,
                        useClientCredentials = false,
                        forgotPasswordGoesToAccountRecovery = true,
                        learnMoreUrl = null,
                        legalPrivacyTextResId = fragmentConfig.legalPrivacyTextResId
                    )
                )
            )
        } else {
            // Initiate the update password flow and wait for its async call to complete
            showProgressDialog(R.string.updating_info)
            updatePasswordChallengeModel.updatePasswordAsync(
                authorizationClient,
                updatePasswordChallengeModel.enteredPassword,
                fragmentConfig.updatePasswordFlow,
                fragmentConfig.isTokenRestricted,
                fragmentConfig.currentPassword
            )
        }
    }

    /**
     * Always false for this challenge.
     */
    override fun isEmailUserId(): Boolean =
        false

    override fun onSubChallengePassed() {
        notifyChallengePassed()
    }

    override fun onSubChallengeFailed() {
        notifyChallengeFailed()
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        notifyAdditionalChallengeRequired(additionalChallenge)
    }

    /**
     * [Parcelable] config required for the [UpdatePasswordChallengeFragment]
     *
     * @property updatePasswordFlow                         [UpdatePasswordFlow] whether the flow is to collect or update password
     * @property accompaniedChallenges                      [List] of [ChallengeOption] additional challenges that need to be taken by user
     * @property currentPassword                            [String] current password of the user
     * @property isTokenRestricted                          [Boolean] whether the oauth token will be restricted or not.
     */
    data class Config(
        val updatePasswordFlow: UpdatePasswordFlow,
        val accompaniedChallenges: List<ChallengeOption>? = null,
        val currentPassword: String? = null,
        val isTokenRestricted: Boolean = false,
        val learnMoreUrl: String? = null,
        val legalPrivacyTextResId: Int? = null
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The flow is stored by enum name, so renaming a UpdatePasswordFlow constant makes
            // valueOf fail for any parcel written before the rename.
            parcel.writeString(updatePasswordFlow.name)
            val accompaniedChallenges = accompaniedChallenges
            // A presence flag comes first so null and an empty list stay distinct after a round
            // trip: null writes 0, an empty list writes 1 then a count of 0.
            if (null == accompaniedChallenges) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(accompaniedChallenges.size)
                for (challenge in accompaniedChallenges) {
                    parcel.writeSerializable(challenge)
                }
            }
            parcel.writeString(currentPassword)
            parcel.writeInt(if (isTokenRestricted) 1 else 0)
            parcel.writeString(learnMoreUrl)
            // Int? has no null in a parcel, so a 0/1 flag precedes the value; a resource id of 0
            // is still written as flag 1 followed by 0 and reads back as 0, not null.
            if (legalPrivacyTextResId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(legalPrivacyTextResId)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                // The read order must mirror writeToParcel exactly: flow name, challenge presence
                // flag, count and items, current password, token flag, learn-more URL, then
                // resource-id presence flag and value. Reordering either side shifts every later
                // field.
                val updatePasswordFlow = UpdatePasswordFlow.valueOf(parcel.readString() as String)
                val accompaniedChallenges: ArrayList<ChallengeOption>?
                if (parcel.readInt() == 0) {
                    accompaniedChallenges = null
                } else {
                    var challengeCount = parcel.readInt()
                    accompaniedChallenges = arrayListOf()
                    // Post-decrement runs the loop exactly challengeCount times, e.g. a count of 2
                    // reads two items and leaves the counter at -1.
                    while (challengeCount-- > 0) {
                        accompaniedChallenges.add(parcel.readSerializable() as ChallengeOption)
                    }
                }
                val currentPassword = parcel.readString()
                val isTokenRestricted = parcel.readInt() != 0
                val learnMoreUrl = parcel.readString()
                val legalPrivacyTextResId = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }
                return Config(updatePasswordFlow, accompaniedChallenges, currentPassword, isTokenRestricted,  learnMoreUrl, legalPrivacyTextResId)
            }

            /**
             * Standard Parcelable array factory; entries start as null.
             */
            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Constructs a new [UpdatePasswordChallengeFragment] and sets the required
         * [UpdatePasswordChallengeFragment.Config] as arguments to the fragment.
         *
         * @param[config] [UpdatePasswordChallengeFragment.Config] config required by [UpdatePasswordChallengeFragment] which contains the type of password
         * flow that needs to be used, an optional list of accompanied challenges and the current password of
         * the user
         * @return A new [UpdatePasswordChallengeFragment]
         */
        fun newInstance(config: Config) = UpdatePasswordChallengeFragment().apply {
            fragmentConfig = config
        }
    }
}
