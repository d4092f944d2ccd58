/*
 * Gson model of a phone number and its type string, where isPrimary defaults to false in Kotlin
 * calls.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class Phone(
    @SerializedName("phoneNumber")
    val phoneNumber: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("primary")
    val isPrimary: Boolean = false
)
