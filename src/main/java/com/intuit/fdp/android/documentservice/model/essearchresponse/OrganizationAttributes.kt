/*
 * Carries folder placement: a parent folder, a path string and a list of path ids, each nullable.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrganizationAttributes(
    var parentFolder: String? = null,
    var path: String? = null,
    var pathIds: List<String>? = null
): Parcelable
