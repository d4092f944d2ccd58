/*
 * Wraps one optional Term under the JSON key "term"; Parcelize writes its Parcelable code.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MustX(
    @SerializedName("term")
    var term: Term? = null
) : Parcelable
