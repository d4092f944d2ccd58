/*
 * Carries Long range bounds, serialized under "gte", "lt" and "lte" as Gson keys; each bound is
 * optional and defaults to null.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CommonAttributesApplicationAttributesStatementDate (
    @SerializedName("gte")
    var gte: Long? = null,

    @SerializedName("lt")
    var lt: Long? = null,

    @SerializedName("lte")
    var lte: Long? = null
): Parcelable
