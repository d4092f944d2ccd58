package com.intuit.spc.authorization.dto

import com.google.gson.annotations.SerializedName

/**
 * One identifier (e-mail or phone) of a merge candidate account.
 */
class MergeCandidateIdentifier(
    @SerializedName("type")
    val type: String?,
    @SerializedName("value")
    val value: String?
) {
    companion object {
        const val TYPE_EMAIL = "EMAIL"
        const val TYPE_PHONE = "PHONE"
    }
}
