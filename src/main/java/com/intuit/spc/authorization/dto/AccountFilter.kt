package com.intuit.spc.authorization.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * Accounts (by user id) to leave out of the select-account list.
 */
class AccountFilter(val userIds: List<String>) : Parcelable {
    fun matches(userId: String?): Boolean = userId != null && userIds.contains(userId)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(userIds)
    }

    companion object CREATOR : Parcelable.Creator<AccountFilter> {
        override fun createFromParcel(parcel: Parcel): AccountFilter = AccountFilter(parcel.createStringArrayList() ?: emptyList())

        override fun newArray(size: Int): Array<AccountFilter?> = arrayOfNulls(size)
    }
}
