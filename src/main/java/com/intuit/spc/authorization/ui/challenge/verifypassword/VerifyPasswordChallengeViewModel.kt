/*
 * Checks a password typed for a sign-in challenge and sends it to the authorization client,
 * reporting the result through observable values. verifyPassword rejects blank input locally.
 * Otherwise it turns off interaction and passes callVerifyPasswordApi to the base class's apiCall,
 * with handleVerifyPasswordError as the error handler. The API call first gets an access token,
 * either from client credentials or from stored secure data. It then turns the callback-based
 * verification into a suspending call, and passwordVerified fires only after that call resumes
 * normally.
 */
package com.intuit.spc.authorization.ui.challenge.verifypassword

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import com.intuit.spc.authorization.ui.challenge.BaseChallengeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VerifyPasswordChallengeViewModel(
    private val authClient: AuthorizationClient,
    private val useClientCredentials: Boolean,
    metricsContext: MetricsContext
) : BaseChallengeViewModel(metricsContext) {

    val passwordVerified = LiveEvent<Unit>()
    /**
     * Holds a string resource id for the password field's error, or null to clear it.
     */
    val passwordFieldError = MutableLiveData<Int?>()

    fun verifyPassword(password: String) {
        if (password.isBlank()) {
            passwordFieldError.value = R.string.invalid_password
        }
        else {
            // Interaction is turned back on by handleVerifyPasswordError only for credential
            // errors.
            isInteractionEnabled.value = false
            passwordFieldError.value = null

            apiCall(
                metricsSuccessEventName = null,
                metricsFailureEventName = MetricsEventName.MFA_SIGN_IN_FAILURE,
                action = { callVerifyPasswordApi(password) },
                handleError = ::handleVerifyPasswordError
            )
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    suspend fun callVerifyPasswordApi(password: String) {
        // True requests a fresh client-credentials token, while false reads the stored token after
        // checkAuthorization has run.
        val accessToken = when (useClientCredentials) {
            true -> authClient.httpClient.requestAccessTokenWithClientCredentials().accessToken
            false -> {
                authClient.checkAuthorization()
                authClient.secureData.transactionBlocking { accessToken }
            }
        }
        // Suspends until one of the two completion callbacks fires. Each callback returns without
        // resuming if the coroutine was already cancelled.
        return suspendCancellableCoroutine<Unit> { continuation ->
            authClient.verifySignInChallengeCodeAsync(
                password,
                BaseMFATransaction.ChallengeType.PASSWORD,
                object : VerifySignInChallengeCodeCompletionHandler {
                    override fun verifySignInChallengeCodePassed(result: VerifySignInChallengeCodeAsyncTask.Result) {
                        if (continuation.isCancelled)
                            return

                        continuation.resume(Unit)
                    }

                    override fun verifySignInChallengeCodeFailed(result: VerifySignInChallengeCodeAsyncTask.Result?) {
                        if (continuation.isCancelled)
                            return

                        // A null result still fails with a generic exception, so the coroutine
                        // never stays suspended.
                        continuation.resumeWithException(result?.error ?: Exception("VerifyPassword failed with no result"))
                    }
                },
                false,
                accessToken
            )
        }.also {
            // Switches to the main dispatcher before setting the event, since this function may be
            // running on another thread.
            withContext(Dispatchers.Main) {
                passwordVerified.value = Unit
            }
        }
    }

    private fun handleVerifyPasswordError(exception: Throwable): Boolean {
        val isErrorHandled = when {
            // Only INVALID_CREDENTIALS or INVALID_PASSWORD from the identity server count as
            // handled. For any other exception it returns false, leaving that error to apiCall.
            exception is IdentityServerException &&
                    (exception.identityServerErrorType == IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS ||
                    exception.identityServerErrorType == IdentityServerException.IdentityServerErrorType.INVALID_PASSWORD)
            -> {
                passwordFieldError.value = R.string.invalid_password
                isInteractionEnabled.value = true
                true
            }
            else -> false
        }
        return isErrorHandled
    }
}
