/*
 * Contract for parsed service error bodies, whose implementations inspect the okhttp response and
 * may throw to report the failure.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import okhttp3.Response

interface ServiceErrorResponse {
    fun handleResponse(
        response: Response,
        context: Context,
        authProvider: AuthProvider
    )
}
