/*
 * Gson model holding a timestamp read from the JSON field lastAccessDate.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class AuthOfferingUsage(
    @SerializedName("lastAccessDate")
    val lastAccessTimestamp: Long?
)
