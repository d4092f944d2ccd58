/*
 * Holds the aggregation section of a search request, serialized by Gson under the "unique_ids"
 * key.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Aggs (
    @SerializedName("unique_ids")
    var uniqueIds: UniqueIds? = null
): Parcelable
