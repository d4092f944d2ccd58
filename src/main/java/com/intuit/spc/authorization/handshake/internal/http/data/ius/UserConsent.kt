/*
 * Gson-mapped record of one consent choice, identified by its consent type and region.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

/**
 * Only consentTermRef may be null, and the JSON key consented fills isConsented.
 */
data class UserConsent(
        @SerializedName("consentType") val consentType: String,
        @SerializedName("region") val region: String,
        @SerializedName("consented") val isConsented: Boolean,
        @SerializedName("consentTermRef") val consentTermRef: String?
)
