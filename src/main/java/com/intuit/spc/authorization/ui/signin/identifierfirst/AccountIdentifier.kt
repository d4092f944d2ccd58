package com.intuit.spc.authorization.ui.signin.identifierfirst

import android.os.Parcel
import android.os.Parcelable

/**
 * An [AccountIdentifier] is a holder class to pass a user-provided sign-in identifier as well as the type of that identifier as a
 * [Parcelable].
 *
 * @property [identifier] The string identifier of the user used for sign-in.
 * @property [type] The type of the [identifier] field.
 * @property [isUserInput] True if [identifier] was provided directly by the user or false if it was obtained some other way.
 */
class AccountIdentifier(
    val identifier: String,
    val type: IdentifierType,
    val isUserInput: Boolean,
): Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one side must be
     * mirrored here. The !! fails fast on a parcel lacking either string, and valueOf throws if
     * the stored name is no longer an IdentifierType constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        IdentifierType.valueOf(parcel.readString()!!),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(identifier)
        // The enum is stored by name, so renaming a constant breaks restoring parcels written
        // before the rename.
        parcel.writeString(type.name)
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0.
        parcel.writeInt(if (isUserInput) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountIdentifier> {
        override fun createFromParcel(parcel: Parcel): AccountIdentifier {
            return AccountIdentifier(parcel)
        }

        override fun newArray(size: Int): Array<AccountIdentifier?> {
            return arrayOfNulls(size)
        }
    }
}
