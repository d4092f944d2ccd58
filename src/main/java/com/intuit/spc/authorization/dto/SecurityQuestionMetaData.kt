/*
 * A data holder pairing a keyText string with a shortText string.
 */
package com.intuit.spc.authorization.dto

data class SecurityQuestionMetaData(
    val keyText: String,
    val shortText: String
)
