/*
 * Writes five nullable address strings to a Parcel and reads them back by position, from
 * addressLine1 to zipCode. Nothing is keyed by name, so the constructor that takes a Parcel must
 * read in the order writeToParcel writes; a mismatch would, for example, put the state into city.
 * CREATOR is the entry point Android uses to rebuild the object and arrays of it.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * Employee address on a W-2.
 */
data class EmployeeUSAddress(
    var addressLine1: String? = null,
    var addressLine2: String? = null,
    var city: String? = null,
    var state: String? = null,
    var zipCode: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressLine1)
        parcel.writeString(addressLine2)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(zipCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmployeeUSAddress> {
        override fun createFromParcel(parcel: Parcel): EmployeeUSAddress {
            return EmployeeUSAddress(parcel)
        }

        override fun newArray(size: Int): Array<EmployeeUSAddress?> {
            return arrayOfNulls(size)
        }
    }
}
