/*
 * Holds visibility and editability flags plus a list of selectable tax years, and makes them
 * Parcelable. The parcel holds two flag ints, then the list size, then one int per year. If the
 * constructor gets an empty list, it is replaced with years counted from the current calendar
 * year.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

data class DocumentTaxYearCustomization(
    var isVisible: Boolean = true,
    var isEditable: Boolean = true,
    var values:List<Int> = listOf()
): Parcelable {
    /**
     * Runs after the constructor assigns values, so it also runs when createFromParcel reads a
     * count of zero. An empty list that was parcelled therefore comes back as the four default
     * years.
     */
    init {
        // Default to next year, the current year and the two years before it
        if (values.isEmpty()) {
            val year = Calendar.getInstance().get(Calendar.YEAR)
            values = listOf(year + 1, year, year - 1, year - 2)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(if (isVisible) 1 else 0)
            writeInt(if (isEditable) 1 else 0)
            writeInt(values.size)
            values.forEach {
                writeInt(it)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<DocumentTaxYearCustomization> {
        override fun createFromParcel(parcel: Parcel): DocumentTaxYearCustomization {
            return with(parcel){
                DocumentTaxYearCustomization(
                    readInt() != 0,
                    readInt() != 0,
                    List(readInt()) {
                        readInt()
                    }
                )
            }
        }

        override fun newArray(size: Int): Array<DocumentTaxYearCustomization?> {
            return arrayOfNulls(size)
        }
    }
}
