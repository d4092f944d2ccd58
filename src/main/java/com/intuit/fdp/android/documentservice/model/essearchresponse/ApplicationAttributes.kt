/*
 * Parcels its two nullable dates as strings, statementDate then dueDate, and the Parcel
 * constructor reads them in that order; swapping either side would silently exchange the dates. No
 * conversion of the text happens here, and CREATOR lets Android recreate the object from a Parcel.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * Application-specific dates of a document (ES commonAttributes.applicationAttributes); epoch milliseconds as text.
 */
data class ApplicationAttributes(
    var statementDate: String? = null,
    var dueDate: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statementDate)
        parcel.writeString(dueDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApplicationAttributes> {
        override fun createFromParcel(parcel: Parcel): ApplicationAttributes {
            return ApplicationAttributes(parcel)
        }

        override fun newArray(size: Int): Array<ApplicationAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
