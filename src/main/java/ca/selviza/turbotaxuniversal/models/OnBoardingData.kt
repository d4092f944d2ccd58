/*
 * Holds the taxpayer details gathered during on-boarding and passes them between Android
 * components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. Setting dob keeps the entered text
 * and a reordered copy in step.
 */
package ca.selviza.turbotaxuniversal.models

import android.os.Parcel
import android.os.Parcelable

data class OnBoardingData(
    var taxpFirstName: String = "",
    var taxpMiddleName: String = "",
    var taxpLastName: String = "",
    var taxpEmail: String = "",
    @Transient private var taxpDobDisplay: String = "",
    private var taxpDob: String = "",
    var streetAddr: String = "",
    var cityAddr: String = "",
    var provinceAddr: String = "",
    var postalAddr: String = "",
    @Transient var lastYearTaxInd: Int = -1,
    @Transient var por: String = ""
) : Parcelable {
    // Display form is kept as entered; the stored form reverses the three "/"-separated parts
    var dob: String
        get() = taxpDobDisplay
        set(dob) {
            taxpDobDisplay = dob
            // For example "31/01/1990" is stored as "1990/01/31"; input without exactly three
            // parts stores an empty string while the display text is kept.
            taxpDob = dob.split("/").let {
                if (it.size != 3) ""
                else it.reversed().joinToString(separator = "/")
            }
        }

    /**
     * Each readString() is asserted non-null, so a parcel holding a null string here throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    /**
     * Both date fields are written, so the reordered form survives the round trip without calling
     * the dob setter again.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taxpFirstName)
        parcel.writeString(taxpMiddleName)
        parcel.writeString(taxpLastName)
        parcel.writeString(taxpEmail)
        parcel.writeString(taxpDobDisplay)
        parcel.writeString(taxpDob)
        parcel.writeString(streetAddr)
        parcel.writeString(cityAddr)
        parcel.writeString(provinceAddr)
        parcel.writeString(postalAddr)
        parcel.writeInt(lastYearTaxInd)
        parcel.writeString(por)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild parcelled objects, which is why the
     * companion has this name.
     */
    companion object CREATOR : Parcelable.Creator<OnBoardingData> {
        override fun createFromParcel(parcel: Parcel): OnBoardingData {
            return OnBoardingData(parcel)
        }

        override fun newArray(size: Int): Array<OnBoardingData?> {
            return arrayOfNulls(size)
        }
    }
}
