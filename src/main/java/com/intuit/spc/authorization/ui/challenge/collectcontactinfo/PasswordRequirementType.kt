/*
 * Tells requirePassword when to ask for the password: never, at once, or after millis minus thirty
 * seconds.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class PasswordRequirementType : Parcelable {
    @Parcelize
    object None : PasswordRequirementType()

    @Parcelize
    object Immediately : PasswordRequirementType()

    @Parcelize
    class AfterMillis(
        val millis: Long,
    ) : PasswordRequirementType()
}
