/*
 * Runs the sign-in challenge step by choosing one first sub-challenge from the backend's initial
 * options and hosting it through the base class's sub-challenge methods. The base class then calls
 * back with the outcome. A pass starts the contact info status check, a failure notifies the
 * client and pops the parent back stack, and a request for more work swaps in an evaluate-auth
 * sub-challenge. A view model flag that survives configuration changes makes sure the first
 * sub-challenge is added only once.
 */
package com.intuit.spc.authorization.ui.signin

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.challengeoptionslist.ChallengeOptionsListFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthChallengeFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthContext
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.OneTimePasswordVerifier
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.SignInChallengeCodeVerifier
import com.intuit.spc.authorization.ui.challenge.updatepassword.UpdatePasswordChallengeFragment
import com.intuit.spc.authorization.util.safePopParentBackStack
import kotlinx.parcelize.Parcelize

class SignInChallengeOrchestratorFragment : BaseChallengeWithSubChallengesFragment<SignInChallengeOrchestratorFragment.Config>() {
    /**
     * initialChallengeOptions decides which first sub-challenge onCreate adds; scopes and
     * defaultPhoneNumberCountryCodes may be null and become empty lists before the contact info
     * check.
     */
    @Parcelize
    data class Config(
        val initialChallengeOptions: List<ChallengeOption>,
        val scopes: List<String>?,
        val defaultPhoneNumberCountryCodes: List<String>?
    ) : Parcelable

    companion object {

        /**
         * fragmentConfig is set inside apply before the instance is returned, so it is in place
         * when onCreate reads it.
         */
        fun newInstance(config: Config) =
            SignInChallengeOrchestratorFragment().apply {
                fragmentConfig = config
            }
    }

    /**
     * ViewModelProvider(this) scopes the model to this fragment, so a recreated fragment sees the
     * same didStartInitialChallenge value instead of a fresh false.
     */
    private val signInChallengeOrchestratorModel: SignInChallengeOrchestratorModel by lazy {
        ViewModelProvider(this).get(SignInChallengeOrchestratorModel::class.java)
    }

    override val initialChallengeLayout: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if we've already started the initial challenge.
        if (!signInChallengeOrchestratorModel.didStartInitialChallenge) {
            // The flag is raised before any sub-challenge is added, so a later onCreate after
            // recreation skips this whole block and does not stack a second sub-challenge.
            signInChallengeOrchestratorModel.didStartInitialChallenge = true

            Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Starting initial challenge")

            authorizationClientActivityInteraction?.dismissKeyboard()

            // If the user is required to have a post-auth challenge satisfied in order to sign in, make sure it has been
            // satisfied before continuing with the checks for the contact information.
            if (fragmentConfig.initialChallengeOptions.any { it.type == AuthChallenge.POST_AUTH_CHALLENGES }) {
                // The branches are checked in priority order: post-auth, then password reset, then
                // the options list. For example, options holding both POST_AUTH_CHALLENGES and
                // PASSWORD_RESET add only the evaluate-auth fragment.
                val targetAal = authorizationClient.targetAAL
                val updatePasswordFlow = UpdatePasswordFlow.SIGN_IN
                val evaluateAuthContext = EvaluateAuthContext.SIGN_IN
                val evaluateAuthChallengeFragment = EvaluateAuthChallengeFragment.newInstance(
                    EvaluateAuthChallengeFragment.Config(
                        targetAal = targetAal,
                        updatePasswordFlow = updatePasswordFlow,
                        evaluateAuthContext = evaluateAuthContext
                    )
                )
                addSubChallengeFragment(evaluateAuthChallengeFragment)
            } else if (fragmentConfig.initialChallengeOptions.any { it.type == AuthChallenge.PASSWORD_RESET }) {
                val updatePasswordFlow = UpdatePasswordFlow.SIGN_IN
                val updatePasswordChallengeFragment = UpdatePasswordChallengeFragment.newInstance(
                    UpdatePasswordChallengeFragment.Config(
                        updatePasswordFlow = updatePasswordFlow,
                    )
                )
                addSubChallengeFragment(updatePasswordChallengeFragment)
            } else {
                // Start the initial MFA challenge that the backend is requiring.
                val challengeCodeVerifier: OneTimePasswordVerifier = SignInChallengeCodeVerifier(false)
                // The full initialChallengeOptions list is passed on, so every option the backend
                // sent is offered to the options list fragment.
                val challengeOptionListFragment =
                    ChallengeOptionsListFragment.newInstance(ChallengeOptionsListFragment.Config(fragmentConfig.initialChallengeOptions, challengeCodeVerifier, null, false, true, null, null))
                addSubChallengeFragment(challengeOptionListFragment)
            }
        }
    }

    /**
     * Null scopes or country codes reach the check as empty ArrayLists through toArrayList.
     */
    override fun onSubChallengePassed() {
        Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Sub challenge passed")

        // Kick off the check for the contact information status once the sub challenge has been satisfied.
        startCheckContactInfoStatusAsyncBackgroundTaskFragment(fragmentConfig.scopes.toArrayList(), fragmentConfig.defaultPhoneNumberCountryCodes.toArrayList())
    }

    /**
     * The client is notified before the back stack is popped, so the failure is reported while
     * this fragment is still attached.
     */
    override fun onSubChallengeFailed() {
        Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Sub challenge failed")

        // Notify the client that the sign in challenge could not be satisfied during the sign in attempt.
        notifyChallengeFailed()

        // Finish the sign in attempt.
        safePopParentBackStack()
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Additional challenge required by sub challenge")

        // The current sub-challenge is removed first, so the evaluate-auth fragment replaces it
        // rather than being added beside it.
        removeSubChallengeFragment()

        // This when is used as a value, so it must be exhaustive; a new AdditionalChallenge
        // subtype needs its own branch here before this compiles.
        val evaluateAuthChallengeFragment = when (additionalChallenge) {
            // Post-auth challenges are satisfied through the evaluate auth challenge.
            is AdditionalChallenge.PostAuthChallenges -> {
                val targetAal = authorizationClient.targetAAL
                val updatePasswordFlow = UpdatePasswordFlow.SIGN_IN
                val evaluateAuthContext = EvaluateAuthContext.SIGN_IN
                EvaluateAuthChallengeFragment.newInstance(
                    EvaluateAuthChallengeFragment.Config(
                        targetAal = targetAal,
                        updatePasswordFlow = updatePasswordFlow,
                        evaluateAuthContext = evaluateAuthContext
                    )
                )
            }
        }
        addSubChallengeFragment(evaluateAuthChallengeFragment)
    }

    /**
     * This always returns a new ArrayList, even for a non-null input. For example, null gives an
     * empty list, and listOf("a") gives a separate ArrayList holding "a".
     */
    private fun <T> List<T>?.toArrayList(): ArrayList<T> =
        if (this == null) ArrayList() else ArrayList(this)

}
