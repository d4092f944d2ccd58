/*
 * Gson model of an email address, where isPrimary defaults to false in Kotlin calls.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class Email(
    @SerializedName("address")
    val address: String,
    @SerializedName("primary")
    val isPrimary: Boolean = false
)
