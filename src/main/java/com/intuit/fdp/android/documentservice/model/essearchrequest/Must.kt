/*
 * One must clause holding an optional nested query, range, term or terms condition, each
 * serialized under its own key.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Must (
    @SerializedName("nested")
    var nested: Nested? = null,

    @SerializedName("range")
    var range: Range? = null,

    @SerializedName("term")
    var term: TermX? = null,

    @SerializedName("terms")
    var terms: TermsX? = null
): Parcelable
