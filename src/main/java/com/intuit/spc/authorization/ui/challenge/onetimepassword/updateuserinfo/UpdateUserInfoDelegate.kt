/*
 * Defines a parcelable step that saves a phone number and current password, either possibly null,
 * through an AuthorizationClient.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import android.os.Parcelable

import com.intuit.spc.authorization.AuthorizationClient

interface UpdateUserInfoDelegate : Parcelable {

    suspend fun updateUserInfo(
        authClient: AuthorizationClient,
        fullPhoneNumber: String?,
        currentPassword: String?
    )
}
