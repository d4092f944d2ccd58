/*
 * Carries a username and a user id pseudonym, either of which may be null, and lets Android pass
 * them between components as a Parcel.
 */
package com.intuit.spc.authorization.handshake.internal.http.data

import android.os.Parcel
import android.os.Parcelable

data class UserIdentifierInfo(
    val username: String?,
    val userIdPseudonym: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes fields in constructor order, and createFromParcel reads them back in that same order,
     * so reordering either side would swap the two values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(userIdPseudonym)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserIdentifierInfo> = object :
            Parcelable.Creator<UserIdentifierInfo> {
            override fun createFromParcel(parcel: Parcel): UserIdentifierInfo {
                return UserIdentifierInfo(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UserIdentifierInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
