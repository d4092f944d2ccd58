/*
 * Builds a one-time-password send result from the stored confirmation type alone, without
 * contacting any server. That type is the only state this sender carries through a Parcel.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.sender

import android.os.Parcel
import android.os.Parcelable

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType

class GoogleAuthenticatorSender(
    val confirmationType: GoogleAuthenticatorConfirmationType
) : OneTimePasswordSender {

    /**
     * The authClient argument is never used. The call completes without suspending, and it takes
     * the code length from confirmationType.confirmationCodeLength.
     */
    override suspend fun sendOneTimePassword(authClient: AuthorizationClient) = SendOneTimePasswordResult(
        confirmationCodeEntryType = confirmationType,
        codeLength = confirmationType.confirmationCodeLength
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(confirmationType)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<GoogleAuthenticatorSender> {

            // Reads back the single serializable value that writeToParcel wrote. The cast fails if
            // the parcel holds anything other than a GoogleAuthenticatorConfirmationType.
            override fun createFromParcel(source: Parcel) = GoogleAuthenticatorSender(
                confirmationType =  source.readSerializable() as GoogleAuthenticatorConfirmationType
            )

            override fun newArray(size: Int) = arrayOfNulls<GoogleAuthenticatorSender>(size)
        }
    }
}
