/*
 * Holds optional bounds for two dotted document fields, the statement date and the due date.
 * @SerializedName keeps the dotted paths as literal JSON keys, which Kotlin property names cannot
 * contain.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The due date reuses the statement-date type, so both fields share one bound shape.
 */
@Parcelize
data class Range(
    @SerializedName("commonAttributes.applicationAttributes.statementDate")
    var commonAttributesApplicationAttributesStatementDate: CommonAttributesApplicationAttributesStatementDate? = null,
    @SerializedName("commonAttributes.applicationAttributes.dueDate")
    var commonAttributesApplicationAttributesDueDate: CommonAttributesApplicationAttributesStatementDate? = null
) : Parcelable
