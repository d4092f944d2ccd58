/*
 * Describes each contact field a challenge asks for and whether it is required. Phone also carries
 * a VerificationType, and Email carries whether it needs confirmation. Parcelize lets these travel
 * in bundles.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class ContactInfoField : Parcelable {
    abstract val isRequired: Boolean

    @Parcelize
    class Username(
        override val isRequired: Boolean,
    ) : ContactInfoField()

    @Parcelize
    class Phone(
        override val isRequired: Boolean,
        val verificationType: VerificationType,
    ) : ContactInfoField()

    @Parcelize
    class Email(
        override val isRequired: Boolean,
        val requireConfirmation: Boolean,
    ) : ContactInfoField()
}
