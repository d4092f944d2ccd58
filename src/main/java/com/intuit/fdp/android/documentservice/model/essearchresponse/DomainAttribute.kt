/*
 * Pairs a domain string with an optional list of NameValue entries and writes them to an Android
 * Parcel and reads them back. writeToParcel and CREATOR.createFromParcel keep the same field
 * order.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

data class DomainAttribute(
    var domain: String? = null,
    var nameValues: List<NameValue>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(domain)
        // A 1 or 0 flag comes first, then the size and each NameValue, so a null list and an empty
        // list survive the round trip as different values.
        if(nameValues != null) {
            parcel.writeInt(1)
            parcel.writeInt(nameValues!!.size)
            for(nameValue: NameValue in nameValues!!) {
                nameValue.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<DomainAttribute> {
        override fun createFromParcel(parcel: Parcel): DomainAttribute {
            val domainParcel = parcel.readString()
            val nameValueParcel:List<NameValue>? = if(parcel.readInt()!=0) {
                val count = parcel.readInt()
                val list = ArrayList<NameValue>(count)
                // Reads exactly count NameValue entries, from count down to 1. Reading more or
                // fewer would shift every later read on this Parcel.
                for (i in count downTo 1) {
                    list.add(NameValue.CREATOR.createFromParcel(parcel) as NameValue)
                }
                list
            } else {
                null
            }
            return DomainAttribute(domainParcel,nameValueParcel)
        }

        override fun newArray(size: Int): Array<DomainAttribute?> {
            return arrayOfNulls(size)
        }
    }
}
