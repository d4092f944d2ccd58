/*
 * Top-level holder that puts a Bool under the key "bool"; being Parcelable, it can go into a
 * Bundle or Intent.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Query(
    @SerializedName("bool")
    var bool: Bool? = null
) : Parcelable
