/*
 * Holds an optional relation string and an optional integer value.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

data class Total(
    var relation: String? = null,
    var value: Int? = null
)
