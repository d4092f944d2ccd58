/*
 * Links an offering id to a list of external association strings, and carries both through a
 * Parcel.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

data class OfferingAttribute(var externalAssociations: List<String>? = null, var offeringId: String ?= null): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as length -1, and createStringArrayList turns that back into
        // null. The list comes before the id to match the read order.
        parcel.writeStringList(externalAssociations)
        parcel.writeString(offeringId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfferingAttribute> {
        override fun createFromParcel(parcel: Parcel): OfferingAttribute {
            return OfferingAttribute(parcel)
        }

        override fun newArray(size: Int): Array<OfferingAttribute?> {
            return arrayOfNulls(size)
        }
    }
}
