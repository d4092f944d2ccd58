/*
 * Pairs a name with a value, both nullable strings, and parcels them as two strings in a fixed
 * order.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

data class NameValue(var name: String? = null, var value: String ?= null): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The name must be written before the value because the constructor reads them back in that
     * order. A null is written, and read back, as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NameValue> {
        override fun createFromParcel(parcel: Parcel): NameValue {
            return NameValue(parcel)
        }

        override fun newArray(size: Int): Array<NameValue?> {
            return arrayOfNulls(size)
        }
    }
}
