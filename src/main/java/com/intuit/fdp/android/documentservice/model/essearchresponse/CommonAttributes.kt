/*
 * Holds the shared metadata of a search-result document and moves it through an Android Parcel, a
 * Gson round trip, and value equality. writeToParcel and CREATOR.createFromParcel must read and
 * write the same fields in the same order, since a Parcel carries no field names. Nested objects
 * and lists are written by their own writeToParcel and read back by their CREATOR. Each nullable
 * object or list is preceded by an int flag, so null comes back as null. Equality and hashing
 * share one field set.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class CommonAttributes(
    var annotation: String? = null,
    var applicationAttributes: ApplicationAttributes? = null,
    var documentType: String? = null,
    var domainAttributes: List<DomainAttribute>? = null,
    var is7216: Boolean = false,
    var location: Location? = null,
    var name: String? = null,
    var offeringAttributes: List<OfferingAttribute>? = null,
    var providerId: String? = null,
    var providerName: String? = null,
    var semanticVersion: String? = null,
    var tags: List<String>? = null,
    var taxYear: String? = null,
    var description: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout written here is the exact sequence createFromParcel reads back, so any field that
     * is added or moved must change in both places at the same point.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(annotation)
        // A 1 or 0 presence flag goes before the nested object so the reader knows whether to call
        // ApplicationAttributes.CREATOR or to use null.
        if(applicationAttributes != null) {
            parcel.writeInt(1)
            applicationAttributes!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(documentType)
        // Lists are written as a flag, then a size, then each element. A two-item list gives 1, 2,
        // item, item. An empty list gives 1, 0, which the reader keeps apart from null, written as
        // a single 0.
        if(domainAttributes != null) {
            parcel.writeInt(1)
            parcel.writeInt(domainAttributes!!.size)
            for (domainAttribute: DomainAttribute in domainAttributes!!) {
                domainAttribute.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }
        // A Boolean is written as an int because the reader turns any nonzero value back into
        // true.
        parcel.writeInt(if(is7216) 1 else 0)
        if (location != null) {
            parcel.writeInt(1)
            location!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        if (offeringAttributes != null) {
            parcel.writeInt(1)
            parcel.writeInt(offeringAttributes!!.size)
            for (offeringAttribute:OfferingAttribute in offeringAttributes!!) {
                offeringAttribute.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(providerId)
        parcel.writeString(providerName)
        parcel.writeString(semanticVersion)
        // writeStringList records its own null marker and length, so no presence flag is written
        // here. createStringArrayList reads it back.
        parcel.writeStringList(tags)
        parcel.writeString(taxYear)
        parcel.writeString(description)
    }

    /**
     * Parcel uses this creator to rebuild instances. Every read below consumes values in the same
     * order writeToParcel produced them.
     */
    companion object CREATOR : Parcelable.Creator<CommonAttributes> {
        override fun createFromParcel(parcel: Parcel): CommonAttributes {
            val annotationParcel = parcel.readString()
            val applicationAttributesParcel: ApplicationAttributes? = if (parcel.readInt() != 0) {
                ApplicationAttributes.CREATOR.createFromParcel(parcel) as ApplicationAttributes
            } else {
                null
            }
            val documentTypeParcel = parcel.readString()
            val domainAttributesParcel: List<DomainAttribute>? = if(parcel.readInt() != 0) {
                val count = parcel.readInt()
                val list = ArrayList<DomainAttribute>(count)
                // The loop runs count times, from count down to 1, and reads one element on each
                // pass. A count of 0 leaves an empty list rather than null.
                for (i in count downTo 1) {
                    list.add(DomainAttribute.CREATOR.createFromParcel(parcel) as DomainAttribute)
                }
                list
            } else {
                null
            }

            val is7216Parcel = (parcel.readInt() != 0)
            val locationParcel : Location? = if(parcel.readInt() != 0) {
                Location.CREATOR.createFromParcel(parcel) as Location
            } else {
                null
            }
            val nameParcel = parcel.readString()
            val offeringAttributesParcel: List<OfferingAttribute>? = if(parcel.readInt()!=0) {
                val count = parcel.readInt()
                val list = ArrayList<OfferingAttribute>(count)
                for (i in count downTo 1) {
                    list.add(OfferingAttribute.CREATOR.createFromParcel(parcel) as OfferingAttribute)
                }
                list
            } else {
                null
            }
            val providerIdParcel = parcel.readString()
            val providerNameParcel = parcel.readString()
            val semVersionParcel = parcel.readString()
            val tagsParcel = parcel.createStringArrayList()
            val taxYearParcel = parcel.readString()
            val descriptionParcel = parcel.readString()
            return CommonAttributes(
                annotationParcel,
                applicationAttributesParcel,
                documentTypeParcel,
                domainAttributesParcel,
                is7216Parcel,
                locationParcel,
                nameParcel,
                offeringAttributesParcel,
                providerIdParcel,
                providerNameParcel,
                semVersionParcel,
                tagsParcel,
                taxYearParcel,
                descriptionParcel
            )
        }

        /**
         * Gives Parcel a typed array of the requested size with every slot null, ready for it to
         * fill.
         */
        override fun newArray(size: Int): Array<CommonAttributes?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Copies the object by turning it into JSON and parsing it back, so the result and its nested
     * objects and lists are new instances rather than shared references.
     */
    fun deepCopy(): CommonAttributes {
        val commonAttribute = Gson().toJson(this)
        return Gson().fromJson(commonAttribute,CommonAttributes::class.java)
    }

    // annotation is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommonAttributes

        if (applicationAttributes != other.applicationAttributes) return false
        if (documentType != other.documentType) return false
        if (domainAttributes != other.domainAttributes) return false
        if (is7216 != other.is7216) return false
        if (location != other.location) return false
        if (name != other.name) return false
        if (offeringAttributes != other.offeringAttributes) return false
        if (providerId != other.providerId) return false
        if (providerName != other.providerName) return false
        if (semanticVersion != other.semanticVersion) return false
        if (tags != other.tags) return false
        if (taxYear != other.taxYear) return false
        if (description != other.description) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, so equal objects get equal hashes. Each step
     * multiplies by 31 and adds the next field's hash, and a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = applicationAttributes?.hashCode() ?: 0
        result = 31 * result + (documentType?.hashCode() ?: 0)
        result = 31 * result + (domainAttributes?.hashCode() ?: 0)
        result = 31 * result + is7216.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (offeringAttributes?.hashCode() ?: 0)
        result = 31 * result + (providerId?.hashCode() ?: 0)
        result = 31 * result + (providerName?.hashCode() ?: 0)
        result = 31 * result + (semanticVersion?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (taxYear?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }
}
