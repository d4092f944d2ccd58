/*
 * Records a phone number and an optional current password for the user given at construction. It
 * turns the callback-based recordContactInfoStatusAsync call into a suspending function. The
 * username is sent as subjectId, and it is the only value written to and read from a Parcel.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import android.os.Parcel
import android.os.Parcelable

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.RecordContactInfoStatusHandler

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

class RecordContactInfoDelegate(
    private val username: String
) : UpdateUserInfoDelegate {

    /**
     * Suspends until the handler reports completion. requireChallenge is true only when the
     * password has a non-blank character, so null, "" or "   " all send false, while "abc" sends
     * true. Only the login and password offers are set to true.
     */
    override suspend fun updateUserInfo(
        authClient: AuthorizationClient,
        fullPhoneNumber: String?,
        currentPassword: String?
    ) = suspendCancellableCoroutine<Unit> { continuation ->
        authClient.recordContactInfoStatusAsync(
            action = "continue",
            token = null,
            subjectId =  username,
            loginId = null,
            email = null,
            phoneNumber = fullPhoneNumber,
            currentPassword = currentPassword,
            offerUserName = false,
            offerEmail = false,
            offerPhone = false,
            offerLogin = true,
            offerPassword = true,
            requireChallenge = !currentPassword.isNullOrBlank(),
            handler = object: RecordContactInfoStatusHandler {
                override fun recordContactInfoStatusCompleted(e: Exception?) {
                    // A non-null exception resumes the coroutine with that exception, so
                    // updateUserInfo throws it to its caller. Otherwise updateUserInfo returns
                    // Unit normally.
                    e?.let { continuation.resumeWithException(it) } ?: continuation.resume(Unit)
                }
            }
        )
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<RecordContactInfoDelegate> {
            // Reads the username back from the same position that writeToParcel wrote it, since it
            // is the only field.
            override fun createFromParcel(parcel: Parcel) = RecordContactInfoDelegate(
                username =  parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<RecordContactInfoDelegate>(size)
        }
    }
}
