/*
 * Holds a document's system metadata (identifiers, authoring apps, timestamps, owner, size and
 * locator lists) and moves it across Android parcels by hand-written Parcelable code. The
 * `writeToParcel` method and the Parcel constructor must agree field by field in the same order,
 * since a parcel has no field names and one shifted read misplaces every later value. `CREATOR`
 * hands parcels to that constructor. Any added field must be written and read at the same position
 * in both.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import java.util.ArrayList

data class SystemAttributes(
    var alternateDataLocators: List<AlternateDataLocator>? = null,
    var appCreated: String? = null,
    var appModified: String? = null,
    var assetId: String? = null,
    var channel: String? = null,
    var createDate: Long? = null,
    var createdBy: String? = null,
    var id: String? = null,
    var isComposite: Boolean? = null,
    var lastUpdatingAssetId: String? = null,
    var modifiedBy: String? = null,
    var modifyDate: Long? = null,
    var offeringId: String? = null,
    var owner: Owner? = null,
    var parentId: String? = null,
    var selfLocator: String? = null,
    var semanticHash: String? = null,
    var semanticSource: String? = null,
    var size: Int? = null,
    var sourceLocators: List<SourceLocator>? = null,
    var userCreateDate: Long? = null
) : Parcelable {
    // Nullable values are preceded by a presence flag; lists then carry their size and each element.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt().let { count ->
            ArrayList<AlternateDataLocator>(count).apply {
                // Each element is read with no per-element flag, matching the writer, which writes
                // each locator body directly. A count of 2 reads exactly two locator bodies.
                repeat(count) { add(AlternateDataLocator.CREATOR.createFromParcel(parcel)) }
            }
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcelableCreator<Owner>().createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt().let { count ->
            ArrayList<SourceLocator>(count).apply {
                // Read as the alternate locators are; `SourceLocator`'s own writer and `CREATOR`
                // must stay in step.
                repeat(count) { add(SourceLocator.CREATOR.createFromParcel(parcel)) }
            }
        } else null,
        if (parcel.readInt() != 0) parcel.readLong() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the property into a local lets the null check smart-cast it, since a `var`
        // property could change between check and use; later locals do the same.
        val alternateDataLocators = alternateDataLocators
        if (alternateDataLocators != null) {
            parcel.writeInt(1)
            // A list of three writes 1, 3, then three bodies. An empty list writes 1, 0 and reads
            // back as empty, unlike null, which writes only 0.
            parcel.writeInt(alternateDataLocators.size)
            for (locator in alternateDataLocators) {
                locator.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // `writeString` encodes null itself, so strings need no separate flag; the constructor
        // uses `readString` at the same position.
        parcel.writeString(appCreated)
        parcel.writeString(appModified)
        parcel.writeString(assetId)
        parcel.writeString(channel)
        val createDate = createDate
        parcel.writeInt(if (createDate != null) 1 else 0)
        if (createDate != null) {
            parcel.writeLong(createDate)
        }
        parcel.writeString(createdBy)
        parcel.writeString(id)
        val isComposite = isComposite
        // The Boolean takes up to two ints: null writes 0, true writes 1 then 1, false writes 1
        // then 0.
        parcel.writeInt(if (isComposite != null) 1 else 0)
        if (isComposite != null) {
            parcel.writeInt(if (isComposite) 1 else 0)
        }
        parcel.writeString(lastUpdatingAssetId)
        parcel.writeString(modifiedBy)
        val modifyDate = modifyDate
        parcel.writeInt(if (modifyDate != null) 1 else 0)
        if (modifyDate != null) {
            parcel.writeLong(modifyDate)
        }
        parcel.writeString(offeringId)
        val owner = owner
        parcel.writeInt(if (owner != null) 1 else 0)
        // The Owner body follows only a flag of 1. The constructor reads it through
        // `parcelableCreator<Owner>()`, so Owner's writer and creator must match.
        owner?.writeToParcel(parcel, 0)
        parcel.writeString(parentId)
        parcel.writeString(selfLocator)
        parcel.writeString(semanticHash)
        parcel.writeString(semanticSource)
        // This is the `size` property, not a list length.
        val size = size
        parcel.writeInt(if (size != null) 1 else 0)
        if (size != null) {
            parcel.writeInt(size)
        }
        val sourceLocators = sourceLocators
        if (sourceLocators != null) {
            parcel.writeInt(1)
            parcel.writeInt(sourceLocators.size)
            for (locator in sourceLocators) {
                locator.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val userCreateDate = userCreateDate
        parcel.writeInt(if (userCreateDate != null) 1 else 0)
        if (userCreateDate != null) {
            parcel.writeLong(userCreateDate)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion `CREATOR` exposes the static field that Android looks up to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<SystemAttributes> {
        override fun createFromParcel(parcel: Parcel): SystemAttributes {
            return SystemAttributes(parcel)
        }

        /**
         * Returns an all-null array for the caller to fill.
         */
        override fun newArray(size: Int): Array<SystemAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
