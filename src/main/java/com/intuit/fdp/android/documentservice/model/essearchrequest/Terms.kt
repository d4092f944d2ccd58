/*
 * Wraps a single field name under the key "field".
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The field starts as null and may be set later, since it is a var.
 */
@Parcelize
data class Terms(
    @SerializedName("field")
    var field: String? = null
) : Parcelable
