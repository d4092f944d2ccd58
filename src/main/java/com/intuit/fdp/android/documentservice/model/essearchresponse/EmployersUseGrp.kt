/*
 * Holds an employer-use amount, a code and a prior-year contribution, and lets Android move them
 * through a Parcel. The Parcel constructor must read the fields in the same order, and with the
 * same presence flags, that writeToParcel writes them.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable

data class EmployersUseGrp(var employersUseAmt: Int? = null, var employersUseCd: String? = null, var priorYearUserraContribution: Int? = null): Parcelable {
    // Nullable ints are preceded by a presence flag (1 = value follows, 0 = null)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null)

    /**
     * Writes the amount flag and value, then the code, then the contribution flag and value. For
     * example, a null amount and a contribution of 50 give 0, the code, 1, 50.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val employersUseAmt = this.employersUseAmt
        if (employersUseAmt != null) {
            parcel.writeInt(1)
            parcel.writeInt(employersUseAmt)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(employersUseCd)
        val priorYearUserraContribution = this.priorYearUserraContribution
        if (priorYearUserraContribution != null) {
            parcel.writeInt(1)
            parcel.writeInt(priorYearUserraContribution)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion under the name CREATOR when it rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<EmployersUseGrp> {
        override fun createFromParcel(parcel: Parcel): EmployersUseGrp {
            return EmployersUseGrp(parcel)
        }

        override fun newArray(size: Int): Array<EmployersUseGrp?> {
            return arrayOfNulls(size)
        }
    }
}
