/*
 * Groups an entity type string and five nested attribute objects into one parcelable record; every
 * part is nullable, so partial data still builds.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Source(
    var authorization: Authorization? = null,
    var commonAttributes: CommonAttributes? = null,
    var entityType: String? = null,
    var organizationAttributes: OrganizationAttributes? = null,
    var semanticData: SemanticData? = null,
    var systemAttributes: SystemAttributes? = null
): Parcelable
