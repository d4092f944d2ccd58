/*
 * Holds visibility and editability flags plus the document types offered. By default the list
 * holds every SupportedDocumentTypes constant, in declaration order. The flags are parcelled as
 * ints, then the list size, then each type's constant name, and CREATOR reads them back in that
 * order. Unlike the tax-year class, an empty list stays empty after it is read back.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable
import com.intuit.smartdocs.enums.SupportedDocumentTypes

data class DocumentTypeCustomization(
        var isVisible:Boolean = true,
        var isEditable:Boolean = true,
        var values:List<SupportedDocumentTypes> = SupportedDocumentTypes.values().asList()
): Parcelable {

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                        writeInt(if (isVisible) 1 else 0)
                        writeInt(if (isEditable) 1 else 0)
                        writeInt(values.size)

                        values.forEach {
                                writeString(it.name)
                        }
                }
        }

        companion object CREATOR : Parcelable.Creator<DocumentTypeCustomization> {
                override fun createFromParcel(parcel: Parcel): DocumentTypeCustomization {
                        return with(parcel){
                                DocumentTypeCustomization(
                                        readInt() != 0,
                                        readInt() != 0,
                                        List(readInt()){
                                                // Throws if a stored name is null or no longer
                                                // matches a constant, so both ends must share the
                                                // same enum.
                                                SupportedDocumentTypes.valueOf(readString()!!)
                                        }
                                )
                        }
                }

                override fun newArray(size: Int): Array<DocumentTypeCustomization?> {
                        return arrayOfNulls(size)
                }
        }
}
