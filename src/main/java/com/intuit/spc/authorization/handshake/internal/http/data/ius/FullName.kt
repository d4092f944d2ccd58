/*
 * Gson model mapping JSON givenName and surName to nullable first and last names.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class FullName(
    @SerializedName("givenName")
    val firstName: String?,
    @SerializedName("surName")
    val lastName: String?
)
