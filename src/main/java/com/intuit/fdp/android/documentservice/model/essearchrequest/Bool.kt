/*
 * Holds a mutable list of Must clauses, serialized under "must", so callers can append conditions
 * later.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Bool (
    @SerializedName("must")
    var must: MutableList<Must>? = null
): Parcelable
