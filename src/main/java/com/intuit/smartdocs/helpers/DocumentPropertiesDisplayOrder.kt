/*
 * Lists four document properties and parcels a constant by writing its name as a string.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable

enum class DocumentPropertiesDisplayOrder:Parcelable {
    Name,
    Type,
    TaxYear,
    Note;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }

    companion object CREATOR : Parcelable.Creator<DocumentPropertiesDisplayOrder> {
        override fun createFromParcel(parcel: Parcel): DocumentPropertiesDisplayOrder {
            // Throws if the string is null or names no constant, so the writer and the reader must
            // use the same enum.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DocumentPropertiesDisplayOrder?> {
            return arrayOfNulls(size)
        }
    }
}
