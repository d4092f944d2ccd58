package com.intuit.spc.authorization.handshake.internal

import android.content.Context
import java.net.URLEncoder
import java.util.UUID

/**
 * The client context sent when the client is activated; made once per installation and kept in preferences.
 */
class AuthorizationClientContext private constructor(val clientContextText: String) {
    companion object {
        private const val PREFERENCES_NAME = "AuthorizationClientContext"
        private const val KEY_CONTEXT = "ClientContext"

        @JvmStatic
        fun generateAndSaveIfNeeded(context: Context): AuthorizationClientContext {
            val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            val saved = preferences.getString(KEY_CONTEXT, null)
            if (saved != null) return AuthorizationClientContext(saved)
            // Sent as an already form-encoded field.
            val text = URLEncoder.encode(UUID.randomUUID().toString(), "UTF-8")
            preferences.edit().putString(KEY_CONTEXT, text).apply()
            return AuthorizationClientContext(text)
        }
    }
}
