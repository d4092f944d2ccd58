/*
 * Pairs an optional amount with an optional description; both default to null.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OtherDeductsBenefit(
    var amount: Double? = null,
    var description: String? = null
) : Parcelable
