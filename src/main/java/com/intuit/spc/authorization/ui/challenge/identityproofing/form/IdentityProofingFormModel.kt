/*
 * Requests identity-proofing questions for the entered form data and posts the outcome to
 * requestIdentityProofingQuestionsEvent. The callback-based authClient call is wrapped in a
 * cancellable coroutine run by launchForAsyncResult, so each completion callback becomes either a
 * resumed value or a thrown exception. A returned set resumes with that set, no questions resumes
 * with null, and failure resumes with the given exception or a generic one.
 */
package com.intuit.spc.authorization.ui.challenge.identityproofing.form

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.RequestIdentityProofingQuestionsCompletionHandler
import com.intuit.spc.authorization.mfa.data.IdentityFormData
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class IdentityProofingFormModel : CoroutineScopeViewModel() {

    val fieldVisitedStates = mutableMapOf<Int, Boolean>()
    val editTextFieldsWithVisibleErrorRows = mutableSetOf<Int>()

    val onFormSubmitted = LiveEvent<IdentityProofingQuestionAnswerSet>()
    val requestIdentityProofingQuestionsEvent = LiveEvent<AsyncResult<IdentityProofingQuestionAnswerSet?>>()

    /**
     * Returns the launched Job so the caller can cancel the request; the isCancelled checks in
     * each callback then stop a late result from resuming.
     */
    fun requestIdentityProofingQuestionsAsync(authClient: AuthorizationClient, identityFormData: IdentityFormData): Job =
        launchForAsyncResult(requestIdentityProofingQuestionsEvent) {
            return@launchForAsyncResult suspendCancellableCoroutine { cont ->
                authClient.requestIdentityProofingQuestionsAsync(identityFormData, object : RequestIdentityProofingQuestionsCompletionHandler {
                    override fun requestIdentityProofingQuestionsCompleted(identityProofingQuestionAnswerSet: IdentityProofingQuestionAnswerSet?) {
                        // A callback arriving after cancellation returns without resuming, so its
                        // result is dropped.
                        if (cont.isCancelled) return
                        cont.resume(identityProofingQuestionAnswerSet)
                    }

                    override fun requestIdentityProofingQuestionsReturnedNoQuestions() {
                        if (cont.isCancelled) return
                        // Null lets observers tell "no questions" apart from a failure, which
                        // arrives as an exception instead.
                        cont.resume(null)
                    }

                    override fun requestIdentityProofingQuestionsFailed(ex: Exception?) {
                        if (cont.isCancelled) return
                        // A null exception is replaced so the continuation always resumes with a
                        // non-null Throwable.
                        cont.resumeWithException(ex ?: Exception("RequestIdentityProofingQuestions failed with no result"))
                    }
                })
            }
        }
}
