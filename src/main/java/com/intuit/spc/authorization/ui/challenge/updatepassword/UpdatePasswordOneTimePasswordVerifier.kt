/*
 * Turns the callback-based AuthorizationClient.updatePasswordAsync into a suspend call that the
 * one-time-password challenge makes with the code the user entered. The constructor keeps the
 * update arguments, and verifyOneTimePassword resends them with the challenge type and code. The
 * verifier is Parcelable so it can be passed between Android components. writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.intuit.spc.authorization.ui.challenge.updatepassword

import android.os.Parcel
import android.os.Parcelable
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.UpdatePasswordCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.OneTimePasswordVerifier
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

// The UpdatePasswordOneTimePasswordVerifier class implements the MFA portion of an UpdatePassword operation.
class UpdatePasswordOneTimePasswordVerifier(
    // State required to call updatePasswordAsync()
    private val password: String?,
    private val updatePasswordFlow: UpdatePasswordFlow,
    private val isTokenRestricted: Boolean
) : OneTimePasswordVerifier {
    // Verifies a one-time password and completes the update-password operation.
    override suspend fun verifyOneTimePassword(
        authClient: AuthorizationClient,
        oneTimePassword: String,
        challengeType: BaseMFATransaction.ChallengeType
    ): VerifyOneTimePasswordResult {
        // Suspends until one of the handler callbacks resumes it. A failure resumes with the
        // result's error, or a generic exception when there is none, and that exception is thrown
        // out of verifyOneTimePassword rather than returned as a result.
        suspendCancellableCoroutine<Unit> { continuation ->
            authClient.updatePasswordAsync(
                password = password,
                updatePasswordFlow = updatePasswordFlow,
                isTokenRestricted = isTokenRestricted,
                challengeType = challengeType,
                challengeResponse = oneTimePassword,
                completionHandler = object : UpdatePasswordCompletionHandler {
                    override fun updatePasswordCompleted(result: UpdatePasswordAsyncTask.Result?) {
                        // If a result is returned after cancellation, we can simply discard it.
                        if (continuation.isCancelled) {
                            return
                        }
                        continuation.resume(Unit)
                    }

                    override fun updatePasswordFailed(result: UpdatePasswordAsyncTask.Result?) {
                        // If a result is returned after cancellation, we can simply discard it.
                        if (continuation.isCancelled) {
                            return
                        }
                        continuation.resumeWithException(
                            result?.error ?: Exception("UpdatePassword failed with no result")
                        )
                    }
                }
            )
        }
        // Reached only after updatePasswordCompleted resumed; the result object passed to that
        // callback is not inspected.
        return VerifyOneTimePasswordResult.Passed
    }

    /**
     * Zero, because the parcel holds only strings and an int, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(password)
        // The flow is stored by its enum name and restored with valueOf, so renaming a constant
        // breaks reading parcels written before the rename.
        parcel.writeString(updatePasswordFlow.name)
        // Parcel has no boolean write here, so true is written as 1 and false as 0; reading treats
        // any non-zero value as true.
        parcel.writeInt(if (isTokenRestricted) {
            1
        } else {
            0
        })
    }

    companion object CREATOR : Parcelable.Creator<UpdatePasswordOneTimePasswordVerifier> {
        /**
         * Reads in write order: password, flow name, flag. The password may come back null, which
         * the constructor accepts, while a null flow name throws.
         */
        override fun createFromParcel(parcel: Parcel) = UpdatePasswordOneTimePasswordVerifier(
            password = parcel.readString(),
            updatePasswordFlow = UpdatePasswordFlow.valueOf(parcel.readString()!!),
            isTokenRestricted = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<UpdatePasswordOneTimePasswordVerifier?> {
            return arrayOfNulls(size)
        }
    }
}
