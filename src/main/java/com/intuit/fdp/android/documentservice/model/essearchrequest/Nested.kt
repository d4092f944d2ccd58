package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Pairs a field path with a QueryX under the keys "path" and "query"; both start as null, so
 * either may be left unset.
 */
@Parcelize
data class Nested(
    @SerializedName("path")
    var path: String? = null,
    @SerializedName("query")
    var query: QueryX? = null
) : Parcelable
