/*
 * Holds one set of optional filter values for a search request, with Gson reading and writing each
 * property under the dotted key in its annotation, and it can also be passed between Android
 * components as a Parcelable. writeToParcel and Creator.createFromParcel must walk the seventeen
 * properties in the same order, because a Parcel keeps no field names. Nullable Boolean, Int and
 * enum properties take a leading presence flag, while strings are written directly since Parcel
 * carries null strings itself.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TermX(@SerializedName("authorization.isPci") var authorizationIsPci: Boolean? = null,
                 @SerializedName("authorization.ownershipType.keyword") var authorizationOwnershipTypeKeyword: OwnershipType? = null,
                 @SerializedName("authorization.sharedByAuth.authId.keyword") var authorizationSharedByAuthAuthIdKeyword: String? = null,
                 @SerializedName("authorization.sharedByAuth.authType.keyword") var authorizationSharedByAuthAuthTypeKeyword: String? = null,
                 @SerializedName("commonAttributes.applicationAttributes.accountNumber.keyword") var commonAttributesApplicationAttributesAccountNumberKeyword: String? = null,
                 @SerializedName("commonAttributes.applicationAttributes.category.keyword") var commonAttributesApplicationAttributesCategoryKeyword: String? = null,
                 @SerializedName("commonAttributes.applicationAttributes.relationshipId.keyword") var commonAttributesApplicationAttributesRelationshipIdKeyword: Int? = null,
                 @SerializedName("commonAttributes.applicationAttributes.relationshipType.keyword") var commonAttributesApplicationAttributesRelationshipTypeKeyword: String? = null,
                 @SerializedName("commonAttributes.applicationAttributes.subcategory.keyword") var commonAttributesApplicationAttributesSubcategoryKeyword: String? = null,
                 @SerializedName("commonAttributes.companyRealmId.keyword") var commonAttributesCompanyRealmIdKeyword: String? = null,
                 @SerializedName("commonAttributes.credentialSetId.keyword") var commonAttributesCredentialSetIdKeyword: String? = null,
                 @SerializedName("commonAttributes.documentType.keyword") var commonAttributesDocumentTypeKeyword: String? = null,
                 @SerializedName("commonAttributes.providerId.keyword") var commonAttributesProviderIdKeyword: String? = null,
                 @SerializedName("commonAttributes.taxYear.keyword") var commonAttributesTaxYearKeyword: Int? = null,
                 @SerializedName("systemAttributes.offeringId.keyword") var systemAttributesOfferingIdKeyword: String? = null,
                 @SerializedName("systemAttributes.parentId.keyword") var systemAttributesParentIdKeyword: String? = null,
                 @SerializedName("systemAttributes.Id.keyword") var systemAttributesIdKeyword: String? = null) : Parcelable {
    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which is where the Android Parcelable
         * machinery looks for it when it rebuilds a TermX.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TermX> = Creator()
    }

    class Creator : Parcelable.Creator<TermX> {
        /**
         * Arguments are read positionally, in the order writeToParcel wrote them. For each flagged
         * property, a first int of 0 means null and no value follows. For a Boolean, flag 1 then 1
         * gives true. For the enum, the stored name goes through valueOf, which throws
         * IllegalArgumentException if no constant has that name.
         */
        override fun createFromParcel(source: Parcel): TermX = TermX(
                if (source.readInt() != 0) source.readInt() != 0 else null,
                if (source.readInt() != 0) OwnershipType.valueOf(source.readString()!!) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),
                source.readString()
        )

        /**
         * Gives the framework an array of the requested size with every slot null, for reading
         * arrays of TermX.
         */
        override fun newArray(size: Int): Array<TermX?> = arrayOfNulls(size)
    }

    // Zero states that the parcel holds no file descriptors.
    override fun describeContents(): Int = 0

    // Any change to which properties are written, or in what order, must be made identically in
    // createFromParcel, or every later read is shifted.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null Boolean writes only the 0 flag, and a false one writes 1 then 0, so null and
        // false stay distinct after the round trip.
        dest.writeInt(if (authorizationIsPci != null) 1 else 0)
        authorizationIsPci?.let { dest.writeInt(if (it) 1 else 0) }
        dest.writeInt(if (authorizationOwnershipTypeKeyword != null) 1 else 0)
        // The enum is stored by its constant name, so renaming a constant breaks reading parcels
        // written before the rename.
        authorizationOwnershipTypeKeyword?.let { dest.writeString(it.name) }
        // writeString accepts null and readString gives null back, so string properties need no
        // flag.
        dest.writeString(authorizationSharedByAuthAuthIdKeyword)
        dest.writeString(authorizationSharedByAuthAuthTypeKeyword)
        dest.writeString(commonAttributesApplicationAttributesAccountNumberKeyword)
        dest.writeString(commonAttributesApplicationAttributesCategoryKeyword)
        dest.writeInt(if (commonAttributesApplicationAttributesRelationshipIdKeyword != null) 1 else 0)
        commonAttributesApplicationAttributesRelationshipIdKeyword?.let { dest.writeInt(it) }
        dest.writeString(commonAttributesApplicationAttributesRelationshipTypeKeyword)
        dest.writeString(commonAttributesApplicationAttributesSubcategoryKeyword)
        dest.writeString(commonAttributesCompanyRealmIdKeyword)
        dest.writeString(commonAttributesCredentialSetIdKeyword)
        dest.writeString(commonAttributesDocumentTypeKeyword)
        dest.writeString(commonAttributesProviderIdKeyword)
        // For a tax year of 7, this writes 1 and then 7, while a null year writes a single 0.
        dest.writeInt(if (commonAttributesTaxYearKeyword != null) 1 else 0)
        commonAttributesTaxYearKeyword?.let { dest.writeInt(it) }
        // The last three strings close the sequence and match the final three readString calls in
        // createFromParcel.
        dest.writeString(systemAttributesOfferingIdKeyword)
        dest.writeString(systemAttributesParentIdKeyword)
        dest.writeString(systemAttributesIdKeyword)
    }
}
