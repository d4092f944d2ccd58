/*
 * Parcels a four-part name by hand: writeToParcel writes first name, middle name, last name and
 * suffix, and the Parcel constructor reads the same four strings back by position, so both lists
 * must stay aligned. Nulls survive the round trip, and CREATOR supplies the instances and arrays
 * that Android asks for.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * Employee name on a W-2.
 */
data class EmployeeName(
    var firstName: String? = null,
    var middleName: String? = null,
    var lastName: String? = null,
    var suffix: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(middleName)
        parcel.writeString(lastName)
        parcel.writeString(suffix)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmployeeName> {
        override fun createFromParcel(parcel: Parcel): EmployeeName {
            return EmployeeName(parcel)
        }

        override fun newArray(size: Int): Array<EmployeeName?> {
            return arrayOfNulls(size)
        }
    }
}
