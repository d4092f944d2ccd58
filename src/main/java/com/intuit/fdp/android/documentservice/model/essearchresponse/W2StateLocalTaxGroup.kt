/*
 * Carries one row of state and local tax figures as seven nullable strings and parcels them by
 * position. Amounts such as stateWagesAmt stay text, so no number is parsed or rounded on the way
 * through. The Parcel constructor reads in the order that writeToParcel writes, from
 * stateAbbreviationCd to localityNm, and CREATOR rebuilds objects and arrays from it.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

/**
 * One state or local tax row of a W-2.
 */
data class W2StateLocalTaxGroup(
    var stateAbbreviationCd: String? = null,
    var employerStateIdNum: String? = null,
    var stateWagesAmt: String? = null,
    var stateIncomeTaxAmt: String? = null,
    var localWagesAmt: String? = null,
    var localIncomeTaxAmt: String? = null,
    var localityNm: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    /**
     * There are seven writes here, and the constructor's seven reads must match them one for one,
     * or fields shift into their neighbours.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stateAbbreviationCd)
        parcel.writeString(employerStateIdNum)
        parcel.writeString(stateWagesAmt)
        parcel.writeString(stateIncomeTaxAmt)
        parcel.writeString(localWagesAmt)
        parcel.writeString(localIncomeTaxAmt)
        parcel.writeString(localityNm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<W2StateLocalTaxGroup> {
        override fun createFromParcel(parcel: Parcel): W2StateLocalTaxGroup {
            return W2StateLocalTaxGroup(parcel)
        }

        override fun newArray(size: Int): Array<W2StateLocalTaxGroup?> {
            return arrayOfNulls(size)
        }
    }
}
