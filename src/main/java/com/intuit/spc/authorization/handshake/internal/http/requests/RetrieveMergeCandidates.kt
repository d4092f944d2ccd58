/*
 * Fetches the account merge candidates from the accounts service, with a suspending call and a
 * callback-based wrapper around it. The wrapper runs the fetch in a networking coroutine and
 * converts the response into an AccountIdentifierGroup. It reports success or failure to the
 * completion handler on the main dispatcher. A user-not-found error from the service is replaced
 * with a localized message.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.dto.AccountIdentifierGroup
import com.intuit.spc.authorization.handshake.RetrieveMergeCandidatesCompletionHandler
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.http.awaitWithPossibleCaptcha
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Retrieves the merge candidates.
 *
 * @param onComplete Completion handler to receive the result.
 * @return The [Job] instance for the new coroutine.
 */
fun HttpClient.retrieveMergeCandidatesAsync(onComplete: RetrieveMergeCandidatesCompletionHandler): Job {
    // The returned Job lets the caller cancel the fetch before the handler is invoked.
    return HttpClient.launchNetworking {
        try {
            val result = retrieveMergeCandidates()
            val accountIdentifierGroup = AccountIdentifierGroup.create(result)
            // Both callbacks switch to Dispatchers.Main, so the handler always runs on the main
            // thread.
            withContext(Dispatchers.Main) {
                onComplete.retrieveMergeCandidatesCompleted(accountIdentifierGroup)
            }
        } catch (exception: Exception) {
            withContext(Dispatchers.Main) {
                // Only USER_NOT_FOUND is rewrapped, as an IntuitAuthorizationException with the
                // localized message and the original exception as its cause.
                if (exception is IUSServiceException
                    && exception.errorType == IdentityServerException.IdentityServerErrorType.USER_NOT_FOUND
                ) {
                    onComplete.retrieveMergeCandidatesFailed(
                        IntuitAuthorizationException(
                            context.getString(R.string.retrieve_merge_candidates_pii_not_available_error_msg),
                            exception
                        )
                    )
                } else {
                    // Every other exception passes through unchanged, including any thrown by
                    // AccountIdentifierGroup.create.
                    onComplete.retrieveMergeCandidatesFailed(exception)
                }
            }
        }
    }
}

/**
 * Retrieves the merge candidates.
 *
 * @return The response from the accounts service.
 */
suspend fun HttpClient.retrieveMergeCandidates(): AccountsService.RetrieveMergeCandidatesResponse {
    // Awaits the call through awaitWithPossibleCaptcha and tags it with the
    // RETRIEVE_MERGE_CANDIDATES calling context.
    return accountsService.retrieveMergeCandidates().awaitWithPossibleCaptcha(CaptchaCallingContext.RETRIEVE_MERGE_CANDIDATES)
}
