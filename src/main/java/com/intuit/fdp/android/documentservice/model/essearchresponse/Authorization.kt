package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Who may see a document: its PCI flag, whether it is owned or shared, and the auths it is shared to.
 */
@Parcelize
data class Authorization(
    var isPci: Boolean? = null,
    var ownershipType: String? = null,
    var sharedToAuth: List<Owner>? = null
): Parcelable
