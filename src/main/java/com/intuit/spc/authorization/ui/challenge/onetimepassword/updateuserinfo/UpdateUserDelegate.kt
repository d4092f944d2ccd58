/*
 * Updates the user's phone number and current password through the HTTP client's updateUser call.
 * It passes null for every other profile field, including the new password. The class holds no
 * state, so its Parcel form is a single int marker.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import android.os.Parcel
import android.os.Parcelable

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.requests.updateUser

class UpdateUserDelegate : UpdateUserInfoDelegate {

    override suspend fun updateUserInfo(
        authClient: AuthorizationClient,
        fullPhoneNumber: String?,
        currentPassword: String?
    ) {
        // Runs as a direct suspending call with no catch block, so any exception that updateUser
        // throws reaches the caller unchanged.
        authClient.httpClient.updateUser(
            username = null,
            firstName = null,
            lastName = null,
            emailAddress = null,
            phoneNumber = fullPhoneNumber,
            currentPassword = currentPassword,
            newPassword = null
        )
    }

    override fun describeContents() = 0

    // Marker read back by CREATOR to tell a present instance from null
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<UpdateUserDelegate?> {
            // Reading the 1 written by writeToParcel gives a new instance, and reading 0 gives
            // null.
            override fun createFromParcel(parcel: Parcel): UpdateUserDelegate? {
                val isNotNull = parcel.readInt() != 0
                return if (isNotNull) UpdateUserDelegate() else null
            }

            override fun newArray(size: Int) = arrayOfNulls<UpdateUserDelegate>(size)
        }
    }
}
