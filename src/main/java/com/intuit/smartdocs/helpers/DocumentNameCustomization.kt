/*
 * Visibility and editability flags for the document name field, both true by default and written
 * to a Parcel as two ints.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable

data class DocumentNameCustomization(
    var isVisible: Boolean = true,
    var isEditable: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are written as 1 or 0; createFromParcel treats any non-zero value as true and
        // must read the flags in this same order.
        parcel.writeInt(if (isVisible) 1 else 0)
        parcel.writeInt(if (isEditable) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<DocumentNameCustomization> {
        override fun createFromParcel(parcel: Parcel): DocumentNameCustomization {
            val isVisible = parcel.readInt() != 0
            val isEditable = parcel.readInt() != 0
            return DocumentNameCustomization(isVisible = isVisible, isEditable = isEditable)
        }

        override fun newArray(size: Int): Array<DocumentNameCustomization?> {
            return arrayOfNulls(size)
        }

    }
}
