package com.intuit.spc.authorization.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Accounts (by user id) to leave out of the select-account list.
 */
@Parcelize
class AccountFilter(val userIds: List<String>) : Parcelable {
    fun matches(userId: String?): Boolean = userId != null && userIds.contains(userId)
}
