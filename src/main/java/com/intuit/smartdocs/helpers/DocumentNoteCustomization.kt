/*
 * Holds two flags for a document note, visible and editable, both true unless given, and makes
 * them Parcelable. writeToParcel stores each flag as an int, 1 or 0, and CREATOR reads the two
 * ints back in the same order.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable

data class DocumentNoteCustomization(
        var isVisible:Boolean = true,
        var isEditable:Boolean = true
): Parcelable {
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel){
                        writeInt(if (isVisible) 1 else 0)
                        writeInt(if (isEditable) 1 else 0)
                }
        }

        companion object CREATOR : Parcelable.Creator<DocumentNoteCustomization> {
                override fun createFromParcel(parcel: Parcel): DocumentNoteCustomization {
                        return with(parcel) {
                                // The arguments are positional, so the first readInt fills
                                // isVisible and the second fills isEditable. Any nonzero int
                                // counts as true.
                                DocumentNoteCustomization(
                                        readInt() != 0,
                                        readInt() != 0
                                )
                        }
                }

                override fun newArray(size: Int): Array<DocumentNoteCustomization?> {
                        return arrayOfNulls(size)
                }
        }
}
