package com.intuit.spc.authorization.ui.challenge.identityproofing

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.VerifyIdentityProofingAnswersCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers.VerifyIdentityProofingAnswersAsyncTask
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class IdentityProofingChallengeModel : CoroutineScopeViewModel() {

    // The container for all Q and A displayed through all questioning.
    // Once a question is answered, the result is stored in this object.
    var identityProofingQuestionAnswerSet: IdentityProofingQuestionAnswerSet? = null

    /**
     * Keeps track of what question we are on.
     * Integer begins at -1 because first question index is 0
     */
    var currentQuestionIndex: Int = -1
        private set

    val verifyIdentityProofingAnswersEvent = LiveEvent<AsyncResult<VerifyIdentityProofingAnswersResult>>()

    /**
     * Increments question index and returns the next question
     * @return IdentityProofingQuestionAnswer object from [identityProofingQuestionAnswerSet]
     * Returns 'null' if there are no more questions in the answer set or there is no answer set.
     */
    fun getNextQuestion(): IdentityProofingQuestionAnswerSet.IdentityProofingQuestionAnswer? =
        identityProofingQuestionAnswerSet?.questions?.let { questions ->
            if (currentQuestionIndex < questions.size - 1) {
                // The check above keeps the index at most questions.size - 1, so this increment
                // never steps past the last question; for 3 questions the index goes -1, 0, 1, 2
                // and then stays 2.
                currentQuestionIndex++
                questions[currentQuestionIndex]
            } else {
                // The index is left unchanged here, so repeated calls after the last question keep
                // returning null.
                null
            }
        }

    /**
     * If user wants to go back a page, decrement index by 1.
     */
    fun goToPreviousQuestion() {
        // No lower bound is checked; calling this at index 0 leaves -1, where recordAnswer would
        // then fail on get(-1).
        currentQuestionIndex--
    }

    /**
     * Record a users answer to the [identityProofingQuestionAnswerSet]
     */
    fun recordAnswer(answerChoiceId: String?) {
        // Writes into the question at the current index, so getNextQuestion must have been called
        // at least once beforehand.
        identityProofingQuestionAnswerSet?.questions?.get(currentQuestionIndex)?.setAnswer(answerChoiceId)
    }

    /**
     * Verifies the recorded answers and posts the result to [verifyIdentityProofingAnswersEvent].
     */
    fun verifyIdentityProofingAnswersAsync(authClient: AuthorizationClient) {
        val set = identityProofingQuestionAnswerSet
        // Without a set there is nothing to send, and no event is posted, so observers get no
        // result.
        if (set == null) {
            Logger.getInstance().logError("Trying to verify before getting a question and answer set!")
            return
        }

        launchForAsyncResult(verifyIdentityProofingAnswersEvent) {
            return@launchForAsyncResult suspendCancellableCoroutine { cont ->
                authClient.verifyIdentityProofingAnswersAsync(set, object : VerifyIdentityProofingAnswersCompletionHandler {
                    override fun verifyIdentityProofingAnswersPassed(result: VerifyIdentityProofingAnswersAsyncTask.Result?) {
                        // A resumed cancelled continuation would be ignored, so late callbacks
                        // after the view model's scope ends are dropped here.
                        if (cont.isCancelled) return
                        cont.resume(result?.let {
                            // A null result from the passed callback is still treated as Passed.
                            if (it.requiresEvaluation) VerifyIdentityProofingAnswersResult.RequiresEvaluation
                            else VerifyIdentityProofingAnswersResult.Passed
                        } ?: VerifyIdentityProofingAnswersResult.Passed)
                    }

                    override fun verifyIdentityProofingAnswersFailed(result: VerifyIdentityProofingAnswersAsyncTask.Result?) {
                        if (cont.isCancelled) return
                        // A null error is replaced by a generic exception, so the event always
                        // carries a failure rather than hanging.
                        cont.resumeWithException(result?.error
                                ?: Exception("VerifyIdentityProofingAnswers failed with no result"))
                    }
                })
            }
        }
    }
}
