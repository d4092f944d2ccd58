package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * Employer name on a W-2.
 */
data class EmployerName(
    var businessNameLine1: String? = null,
    var businessNameLine2: String? = null
) : Parcelable {
    /**
     * Reads both business name lines in the order writeToParcel writes them; changing one order
     * means changing the other.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(businessNameLine1)
        parcel.writeString(businessNameLine2)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmployerName> {
        override fun createFromParcel(parcel: Parcel): EmployerName {
            return EmployerName(parcel)
        }

        override fun newArray(size: Int): Array<EmployerName?> {
            return arrayOfNulls(size)
        }
    }
}
