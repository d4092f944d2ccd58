/*
 * Holds a document's common attributes and optional semantic data, and moves it across Android
 * parcels. writeToParcel writes the attributes, then an int flag, then the semantic data when
 * present. The Parcel constructor used by CREATOR reads them back in that same order.
 */
package com.intuit.fdp.android.documentservice.model.v2uploadrequest

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.google.gson.Gson
import com.intuit.fdp.android.documentservice.model.essearchresponse.CommonAttributes
import com.intuit.fdp.android.documentservice.model.essearchresponse.SemanticData

data class Document(
    var commonAttributes: CommonAttributes = CommonAttributes(),
    var semanticData: SemanticData? = null
    ): Parcelable {
    /**
     * Makes an independent copy by serializing to JSON with Gson and parsing it back, so nested
     * attribute objects are rebuilt rather than shared.
     */
    fun deepCopy() : Document {
        val json = Gson().toJson(this)
        return Gson().fromJson<Document>(json, Document::class.java)
    }
    //Parcelable implementation
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            commonAttributes.writeToParcel(this, 0)
            // a leading flag marks whether semantic data follows
            semanticData?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            }?: writeInt(0)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A flag of 0 yields null semantic
     * data, and any other value reads a SemanticData next.
     */
    constructor(dest: Parcel) : this(
        CommonAttributes.CREATOR.createFromParcel(dest) as CommonAttributes,
        if (dest.readInt() != 0) parcelableCreator<SemanticData>().createFromParcel(dest) as SemanticData else null
    )

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<Document> {
            override fun createFromParcel(dest: Parcel): Document? =  Document(dest)
            override fun newArray(size: Int): Array<Document?> = arrayOfNulls(size)
        }
    }

    //Parcelable end
}
