/*
 * Wraps a single optional FdpW2 value, which stays null unless supplied.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SemanticData(
    var fdpW2: FdpW2? = null
): Parcelable
