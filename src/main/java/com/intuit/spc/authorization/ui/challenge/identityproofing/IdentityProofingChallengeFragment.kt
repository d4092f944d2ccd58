package com.intuit.spc.authorization.ui.challenge.identityproofing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.identityproofing.form.IdentityProofingFormFragment
import com.intuit.spc.authorization.ui.challenge.identityproofing.outofwalletquestion.OutOfWalletQuestionFragment

class IdentityProofingChallengeFragment : BaseChallengeFragment<IdentityProofingChallengeFragment.Config>() {

    data class Config(
            val country: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(country)
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
                // A country is always written, so a null read is treated as a broken parcel and
                // throws.
                override fun createFromParcel(source: Parcel) = Config(source.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Config>(size)
            }
        }
    }

    override val fragmentLayout: Int get() = R.layout.fragment_challenge_with_sub_challenges

    companion object {

        fun newInstance(
                config: Config
        ): IdentityProofingChallengeFragment = IdentityProofingChallengeFragment().apply {
            fragmentConfig = config
        }
    }

    private val identityProofingChallengeModel: IdentityProofingChallengeModel by lazy {
        ViewModelProvider(this)[IdentityProofingChallengeModel::class.java]
    }

    /**
     * This is lazy because authorizationClient is only read on first use, after the fragment is
     * attached.
     */
    val metricsContext by lazy {
        MetricsContext(
            MetricsScreenId.IDENTITY_PROOFING_PROFILE.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** Observe [IdentityProofingChallengeModel.verifyIdentityProofingAnswersEvent] which delivers
         *  the result of verifying the identity proofing answers. */
        identityProofingChallengeModel.verifyIdentityProofingAnswersEvent.observe(this) { event ->
            dismissProgressDialog()
            if (event is AsyncResult.Success) {
                // The success event is sent for both the Passed and the RequiresEvaluation
                // results, before the branch decides whether more challenges follow.
                metricsContext.broadcastApiEvent(MetricsEventName.MFA_SIGN_IN_SUCCESS)
                when (val result = event.result) {
                    is VerifyIdentityProofingAnswersResult.Passed -> {
                        /** Verification passed and can notify activity that challenges are complete */
                        notifyChallengePassed()
                    }
                    is VerifyIdentityProofingAnswersResult.RequiresEvaluation -> {
                        /** The challenge has NOT passed yet
                         *  Advance to next challenge */
                        notifyAdditionalChallengeRequired(AdditionalChallenge.PostAuthChallenges)
                    }
                }
            } else if (event is AsyncResult.Error) {
                /**If we get an error while verifying answerSet report the error
                 * and display an error dialog
                 */
                metricsContext.broadcastError(
                    MetricsEventName.MFA_SIGN_IN_FAILURE,
                    this::class.java.`package`?.name,
                    (event.exception as? AuthorizationServerException)?.serverErrorReason,
                    event.exception.message
                )
                // Calling dismiss again is harmless; the progress dialog was already dismissed at
                // the top of the observer.
                dismissProgressDialog()
                // Only an IdentityServerException forces a sign-in again with a support option.
                // Any other error shows a cancelable dialog that uses the exception message, or a
                // generic text when the message is null.
                if (event.exception is IdentityServerException) {
                    /** Identity proofing failed, user needs to sign in again */

                    showNonCancelableDialogWithTwoButtons(
                        getString(R.string.mfa_identity_proofing_failure_dialog_title_text),
                        getString(R.string.mfa_identity_proofing_failure_dialog_message_text) + " " + getString(
                            R.string.generic_sign_in_again
                        ),
                        R.string.mfa_identity_proofing_failure_dialog_dismiss_button_text,
                        R.string.mfa_identity_proofing_failure_dialog_alternate_button_text,
                        { performSignInAgain("OOW Answers Verification Failure", false) },
                        {
                            // Sign-in again runs before the help page opens, so the support
                            // browser is started as the flow resets.
                            performSignInAgain("OOW Answers Verification Failure", false)
                            launchSupportView()
                        })
                } else {
                    /** show generic error that allows you to sign in again */
                    showCancelableDialog(
                        getString(R.string.mfa_error_alert_dialog_title),
                        "${event.exception.message ?: getString(R.string.unexpected_error_occurred)} " +
                                getString(R.string.generic_sign_in_again),
                        {
                            performSignInAgain("OOW Answers Verification Failure", false)
                        })
                }
            }
        }

        // Each push or pop swaps the visible child, so the listener re-binds observers to
        // whichever fragment is now in the layout. It also scrolls the host to the top so each new
        // question starts from the beginning.
        childFragmentManager.addOnBackStackChangedListener {
            when (val currentFragment = currentFragment) {
                is OutOfWalletQuestionFragment -> {
                    /**remove option when back button is clicked */
                    currentFragment.outOfWalletQuestionChallengeResultModel.removeSelectedAnswer()
                }
                else -> { /* do nothing */ }
            }
            observeEventsOfCurrentFragment()
            authorizationClientActivityInteraction.scrollToTop(false)
        }

        //if fragment is being created for the first time insert a new fragment
        if (savedInstanceState == null) {
            // On recreation the child fragment manager restores the back stack itself, so adding
            // the form again would stack a second copy.
            addIdentityProofingFormFragment()
        }

        // This also runs after a restore, when the child fragment already exists and the form is
        // not added again, so its observers are rebound either way.
        observeEventsOfCurrentFragment()
    }

    fun performSignInAgain(signInAgainReason: String, isError: Boolean) {
        (activity as AuthorizationClientActivityInteraction).signInAgain(signInAgainReason, isError)
    }

    fun launchSupportView() {
        // Any failure while building the URL or starting the browser is only logged, so a missing
        // browser or a null activity never brings down the challenge screen.
        try {
            val supportUrl =
                authorizationClient.configurationUtil.getSignInHelpUrl(offeringId)
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl))

            activity!!.apply {
                startActivity(browserIntent)
            }
        } catch(e: Exception) {
            Logger.getInstance().log(e)
        }
    }

    /**
     * @return Retrieves the fragment that is currently being displayed in the fragment layout
     */
    private val currentFragment: Fragment? get() = childFragmentManager.findFragmentById(R.id.subChallengeFragmentLayout)

    private fun addIdentityProofingFormFragment() {
        val identityProofingFormFragment = IdentityProofingFormFragment.newInstance(
            IdentityProofingFormFragment.Config(country = fragmentConfig.country)
        )
        childFragmentManager.beginTransaction()
                .replace(R.id.subChallengeFragmentLayout, identityProofingFormFragment)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Based on the fragment currently being displayed to the user,
     * observe the appropriate livedata events and respond to them.
     */
    private fun observeEventsOfCurrentFragment() {
        when (val currentFragment = currentFragment) {
            is IdentityProofingFormFragment -> {
                observeIdentityProofingFormEvents(currentFragment)
            }
            is OutOfWalletQuestionFragment -> {
                observeCurrentQuestionEvents(currentFragment)
            }
        }
    }

    /**
     * Observe identity proofing form livedata events from the identity proofing form model.
     *
     * @param identityProofingFormFragment - The identity proofing form fragment to observe events from
     */
    private fun observeIdentityProofingFormEvents(identityProofingFormFragment: IdentityProofingFormFragment) {
        val identityProofingFormModel = identityProofingFormFragment.identityProofingFormModel

        // This clears any earlier registration so one form submission calls onFormSubmitted once,
        // even when this method runs again after back-stack changes.
        identityProofingFormModel.onFormSubmitted.removeObservers(this)

        /** When the form is submitted add observer to the answer set returned
         * Store it and move to question fragment
         */
        identityProofingFormModel.onFormSubmitted.observe(this) {
            onFormSubmitted(it)
        }
    }

    /**
     * Observe out of wallet question livedata events from the current question model.
     *
     * @param outOfWalletQuestionFragment - The out of wallet question fragment to observe events from
     */
    private fun observeCurrentQuestionEvents(
        outOfWalletQuestionFragment: OutOfWalletQuestionFragment
    ) {
        val outOfWalletQuestionChallengeResultModel = outOfWalletQuestionFragment.outOfWalletQuestionChallengeResultModel
        // Removing earlier observers first keeps this fragment subscribed only once, because this
        // runs on every back-stack change and in onCreate, and each duplicate observer would
        // record the same answer again.
        outOfWalletQuestionChallengeResultModel.onAnswerSelected.removeObservers(this)

        /** Once an answer is selected add observer to selected answer */
        outOfWalletQuestionChallengeResultModel.onAnswerSelected.observe(this) {
            onAnswerSelected(it)
        }
    }

    private fun onFormSubmitted(identityProofingQuestionAnswerSet: IdentityProofingQuestionAnswerSet?) {
        // A null answer set means the form needs no questions, so the challenge passes without
        // showing any question fragment.
        if (identityProofingQuestionAnswerSet == null) {
            /** Since there are no questions to answer, notify that this challenge has passed. */
            notifyChallengePassed()
        } else {
            /** Set the identity proving answer set so that we can retrieve questions to ask to user when [nextQuestion] is called. */
            identityProofingChallengeModel.identityProofingQuestionAnswerSet = identityProofingQuestionAnswerSet
            proceedToNextOutOfWalletQuestion(
            )
        }
    }

    private fun onAnswerSelected(choiceId: String) {
        /** Record the selected answer. */
        identityProofingChallengeModel.recordAnswer(choiceId)
        /** Advance to next question */
        proceedToNextOutOfWalletQuestion()
    }

    /**
     * A null nextQuestion means the answer set has no questions left, which is the only point
     * where verification starts. Each question is added to the back stack so back can return to
     * it.
     */
    private fun proceedToNextOutOfWalletQuestion() {
        val nextQuestion = identityProofingChallengeModel.getNextQuestion()
        if (nextQuestion == null) {

            /** This means all questions are answered */
            onAllQuestionsAnswered()
        } else {
            childFragmentManager.beginTransaction()
                    .replace(
                            R.id.subChallengeFragmentLayout,
                            OutOfWalletQuestionFragment.newInstance(
                                    OutOfWalletQuestionFragment.Config(
                                            question = nextQuestion,
                                            questionIndex = identityProofingChallengeModel.currentQuestionIndex
                                    )
                            )
                    )
                    .addToBackStack(null)
                    .commit()
        }
    }

    /** Show progress and verify the collected answers through the challenge model */
    private fun onAllQuestionsAnswered() {
        showProgressDialog()
        identityProofingChallengeModel.verifyIdentityProofingAnswersAsync(authorizationClient)
    }

    /** An internal SDK implementation detail to have the back button for question fragments go to the
     *  previous question, not to the original identity proofing question answer set
     */
    override fun backButtonClicked(backButton: ImageButton) {
        // On a question screen, back steps to the earlier question and stays inside this challenge
        // instead of leaving it through the base handling.
        when (currentFragment) {
            is OutOfWalletQuestionFragment -> {
                goToPreviousQuestion()
            }
            else -> super.backButtonClicked(backButton)
        }
    }

    /**
     * The model index steps back before the pop, so the back-stack listener sees the previous
     * question with a matching currentQuestionIndex.
     */
    private fun goToPreviousQuestion() {
        identityProofingChallengeModel.goToPreviousQuestion()
        childFragmentManager.popBackStack()
    }
}
