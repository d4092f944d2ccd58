/*
 * Holds two optional identifiers, authId and realmId, both null unless set.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Owner(
    var authId: String? = null,
    var realmId: String? = null
): Parcelable
