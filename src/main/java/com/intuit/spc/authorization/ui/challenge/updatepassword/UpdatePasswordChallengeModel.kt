package com.intuit.spc.authorization.ui.challenge.updatepassword

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.UpdatePasswordCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

// The UpdatePasswordChallengeModel class maintains the state of the update-password challenge.
class UpdatePasswordChallengeModel : CoroutineScopeViewModel() {
    // The password entered by the user.
    var enteredPassword: String? = null

    // Whether the password entered by the user passed validation.
    var isPasswordValid: Boolean = false

    // The AsyncResult of the most recent attempt to update the password.
    val onUpdatePasswordComplete = LiveEvent<AsyncResult<Unit>>()

    // Performs an asynchronous update-password operation.
    fun updatePasswordAsync(
        authClient: AuthorizationClient,
        password: String?,
        updatePasswordFlow: UpdatePasswordFlow,
        isTokenRestricted: Boolean,
        currentPassword: String?
    ) = launchForAsyncResult(onUpdatePasswordComplete) {
        // Bridges the callback API into this coroutine; cancelling the launched job cancels the
        // wait, but the update request already sent is not cancelled here.
        suspendCancellableCoroutine<Unit> { continuation ->
            authClient.updatePasswordAsync(
                password = password,
                updatePasswordFlow = updatePasswordFlow,
                isTokenRestricted = isTokenRestricted,
                challengeType = if (currentPassword != null) {
                    // A non-null currentPassword is sent as a PASSWORD challenge response; with
                    // null, both challengeType and challengeResponse are null.
                    BaseMFATransaction.ChallengeType.PASSWORD
                } else {
                    null
                },
                challengeResponse = currentPassword,
                completionHandler = object : UpdatePasswordCompletionHandler {
                    // The result is ignored on success; the coroutine only needs to know the
                    // update finished, so it resumes with Unit.
                    override fun updatePasswordCompleted(result: UpdatePasswordAsyncTask.Result?) {
                        // If a result is returned after cancellation, we can simply discard it.
                        if (continuation.isCancelled) {
                            // Resuming a cancelled continuation would be pointless, since the
                            // waiting coroutine is already gone.
                            return
                        }
                        continuation.resume(Unit)
                    }

                    override fun updatePasswordFailed(result: UpdatePasswordAsyncTask.Result?) {
                        // If a result is returned after cancellation, we can simply discard it.
                        if (continuation.isCancelled) {
                            return
                        }
                        // A failure with a null result or null error still throws, so the caller
                        // always sees a failed AsyncResult rather than hanging.
                        continuation.resumeWithException(
                            result?.error ?: Exception("UpdatePassword failed with no result")
                        )
                    }
                }
            )
        }
    }
}
