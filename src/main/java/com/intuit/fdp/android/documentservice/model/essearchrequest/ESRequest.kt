/*
 * Models a search request body, serialized by Gson, with a paging offset, page size, optional
 * sort, query and aggregation parts. A fresh request starts at offset 0 and asks for 1000 hits.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ESRequest (
    @SerializedName("from")
    var from: Int = 0,

    @SerializedName("size")
    var size: Int = 1000,

    @IgnoredOnParcel
    @SerializedName("sort")
    var sort: List<JsonObject>? = null,

    @SerializedName("query")
    var query: Query? = null,

    @SerializedName("aggs")
    var aggs: Aggs? = null
): Parcelable {

    /**
     * This custom Parceler replaces the generated one. write emits from, size, query and aggs in
     * that order, and leaves sort out, since Gson's JsonObject is not Parcelable.
     */
    companion object : Parceler<ESRequest> {
        override fun ESRequest.write(dest: Parcel, flags: Int) {
            dest.writeInt(from)
            dest.writeInt(size)
            dest.writeParcelable(query, flags)
            dest.writeParcelable(aggs, flags)
        }

        // Unparcelling yields a request with default values only.
        override fun create(parcel: Parcel): ESRequest {
            return ESRequest()
        }
    }
}
