/*
 * Gson-mapped wrapper that pairs a user record with its auth offering usage, and either one may be
 * null.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class UserExtInfo(
    @SerializedName("user") val user: User?,
    @SerializedName("authOfferingUsage") val authOfferingUsage: AuthOfferingUsage?
)
