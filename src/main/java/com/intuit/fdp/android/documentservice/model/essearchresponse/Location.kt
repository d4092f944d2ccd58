/*
 * Holds an address with latitude and longitude strings, and writes them to a Parcel so Android can
 * pass them between components.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

data class Location(var address: Address? = null,var lat: String? = null, var lng: String? = null) : Parcelable {
    // The address is preceded by a presence flag (1 = address follows, 0 = null)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) Address.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString())

    /**
     * The flag goes before the address so the constructor knows whether to call Address.CREATOR.
     * After it, lat and then lng follow, in the same order they are read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val address = this.address
        if (address != null) {
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(lat)
        parcel.writeString(lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
