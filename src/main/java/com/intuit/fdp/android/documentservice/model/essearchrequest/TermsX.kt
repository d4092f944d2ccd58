package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * An ES "terms" clause: documents with any of the tags, or with the asset id.
 */
@Parcelize
data class TermsX (
    @SerializedName("commonAttributes.tags.keyword")
    var tag: List<String>? = null,

    @SerializedName("systemAttributes.assetId.keyword")
    var assetId: String? = null
): Parcelable
