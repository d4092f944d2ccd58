/*
 * Carries six nullable locator fields and flattens them into an Android Parcel. writeToParcel
 * writes the fields in declaration order, and CREATOR.createFromParcel reads them back in that
 * same order, so the two must change together.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

data class SourceLocator(
        var contentType: String? = null,
        var index: String? = null,
        var locator: String? = null,
        var size: Int? = null,
        var thumbnailPresent: Boolean? = null,
        var virusScanStatus: String? = null
) :Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentType)
        parcel.writeString(index)
        parcel.writeString(locator)
        // Nullable values are preceded by a presence flag (1 = present, 0 = null)
        size?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The Boolean becomes two ints: true writes 1 then 1, false writes 1 then 0, and null
        // writes a lone 0.
        thumbnailPresent?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(virusScanStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SourceLocator> {
        /**
         * Reads must match writeToParcel's order: a nonzero presence flag consumes a second int,
         * and a zero flag yields null, so any mismatch shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): SourceLocator {
            return SourceLocator(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SourceLocator?> {
            return arrayOfNulls(size)
        }
    }

}
