/*
 * Sends three nullable strings through a Parcel: writeToParcel writes contentType, index and
 * locator, and the Parcel constructor reads them back in that same order, which both must keep.
 * CREATOR builds objects and null-filled arrays for Android when it unparcels.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * Where another form of the document content is stored.
 */
data class AlternateDataLocator(
    var contentType: String? = null,
    var index: String? = null,
    var locator: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentType)
        parcel.writeString(index)
        parcel.writeString(locator)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlternateDataLocator> {
        override fun createFromParcel(parcel: Parcel): AlternateDataLocator {
            return AlternateDataLocator(parcel)
        }

        override fun newArray(size: Int): Array<AlternateDataLocator?> {
            return arrayOfNulls(size)
        }
    }
}
