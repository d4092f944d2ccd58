/*
 * Gson-read error body of the configuration service. When handled, it throws
 * ConfigurationServiceException carrying the HTTP status if either field is present.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.exceptions.ConfigurationServiceException
import okhttp3.Response

data class ConfigurationServiceErrorResponse(
    @SerializedName("errorCode")
    val errorCode: String?,
    @SerializedName("errorMessage")
    val errorMessage: String?
) : ServiceErrorResponse {
    override fun handleResponse(response: Response, context: Context, authProvider: AuthProvider) {
        // Both fields null means the body held no error, so handling returns quietly.
        if (errorCode == null && errorMessage == null) return
        // The message wins over the code. For example, code "E1" with no message gives "E1".
        throw ConfigurationServiceException(response.code, errorMessage ?: errorCode)
    }
}
