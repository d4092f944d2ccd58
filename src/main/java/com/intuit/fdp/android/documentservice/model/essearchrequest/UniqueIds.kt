package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Body of the "unique_ids" aggregation; with no field set it is sent as an empty object.
 */
@Parcelize
data class UniqueIds (
    @SerializedName("terms")
    var terms: Terms? = null
): Parcelable
