/*
 * Turns the client's callback-based verifySignInChallengeCodeAsync into a suspend call. With
 * useClientCredentials it first fetches a client-credentials access token and passes it along;
 * otherwise it passes null.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.parcelize.Parcelize

/**
 * Verifies a sign-in challenge code with the server; the flow then evaluates again.
 */
@Parcelize
class SignInChallengeCodeVerifier(val useClientCredentials: Boolean) : OneTimePasswordVerifier {
    override suspend fun verifyOneTimePassword(
        authClient: AuthorizationClient,
        oneTimePassword: String,
        challengeType: BaseMFATransaction.ChallengeType
    ): VerifyOneTimePasswordResult {
        // This token request runs first, so if it fails the exception is thrown here and
        // verifySignInChallengeCodeAsync is never called.
        val accessToken = if (useClientCredentials) authClient.httpClient.requestAccessTokenWithClientCredentials().accessToken else null
        // Suspends until one of the callbacks resumes it; if the coroutine is cancelled first,
        // both callbacks skip resuming it.
        suspendCancellableCoroutine<Unit> { continuation ->
            authClient.verifySignInChallengeCodeAsync(
                oneTimePassword,
                challengeType,
                object : VerifySignInChallengeCodeCompletionHandler {
                    override fun verifySignInChallengeCodePassed(result: VerifySignInChallengeCodeAsyncTask.Result?) {
                        if (!continuation.isCancelled) continuation.resume(Unit)
                    }

                    override fun verifySignInChallengeCodeFailed(result: VerifySignInChallengeCodeAsyncTask.Result?) {
                        if (!continuation.isCancelled) {
                            // A failure that has no result or no error still resumes with a
                            // generic exception, so the failure callback never resumes as success.
                            continuation.resumeWithException(result?.error ?: Exception("Verifying the code failed with no result"))
                        }
                    }
                },
                false,
                accessToken
            )
        }
        return VerifyOneTimePasswordResult.RequiresEvaluation
    }
}
