/*
 * Same shape as Bool, but holds a read-only list of MustX clauses.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BoolX (
    @SerializedName("must")
    var must: List<MustX>? = null
): Parcelable
