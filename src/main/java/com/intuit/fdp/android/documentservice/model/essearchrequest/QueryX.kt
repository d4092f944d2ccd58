/*
 * Same shape as Query, but it wraps BoolX, so the inner clause has its own bool type.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class QueryX(
    @SerializedName("bool")
    var bool: BoolX? = null
) : Parcelable
