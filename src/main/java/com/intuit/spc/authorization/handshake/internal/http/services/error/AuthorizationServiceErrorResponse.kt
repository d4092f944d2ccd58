/*
 * Turns the authorization server's JSON error body into local data cleanup followed by a thrown
 * exception. handleResponse acts only when an error code or description is present. It logs the
 * whole record, builds an inner ErrorHandler that parses the error code once, deletes stored data
 * according to that code, and then throws AuthorizationServerException with a localized message.
 * Deletion must come first because handleError never returns normally.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException
import okhttp3.Response

/**
 * Gson fills these fields from the server's snake_case keys, so any of them may be null when the
 * body omits that key.
 */
data class AuthorizationServiceErrorResponse(

    @SerializedName("error")
    val error: String?,

    @SerializedName("error_description")
    val errorDescription: String?,

    @SerializedName("x_error_reason")
    val errorReason: String?,

    @SerializedName("x_error_reason_detail")
    val errorReasonDetail: String?,

    @SerializedName("error_uri")
    val errorUri: String?

) : ServiceErrorResponse {

    companion object {

        /**
         * Both reasons are compared with errorReason ignoring case.
         */
        private const val ACCOUNT_LOCKOUT_REASON = "account_lockout"
        private const val USER_NOT_IN_REALM_REASON = "user_not_in_realm"

    }

    override fun handleResponse(response: Response, context: Context, authProvider: AuthProvider) {

        // When both fields are null the method returns normally and nothing is deleted or thrown.
        if (error != null || errorDescription != null) {

            // The data-class toString includes all five fields.
            Logger.getInstance().logError(toString())

            val errorHandler = ErrorHandler(context, authProvider)
            with(errorHandler) {
                deleteDataForError()
                handleError()
            }

        }
    }

    private inner class ErrorHandler(val context: Context, val authProvider: AuthProvider) {

        /**
         * This is parsed once when the handler is built, so the deletion choice and the message
         * both use the same value.
         */
        val authorizationServerError: AuthorizationServerError = AuthorizationServerError.parse(error)

        fun deleteDataForError() {

            // A SecureDataException from deletion is only logged, so handleError still runs and
            // throws.
            try {
                when (authorizationServerError) {
                    AuthorizationServerError.INVALID_CLIENT, AuthorizationServerError.UNAUTHORIZED_CLIENT -> {
                        Logger.getInstance().logInfo("Calling SecureData.deleteAll() due to $authorizationServerError")
                        authProvider.deleteAllData()
                    }
                    // A null errorReason does not match, so token data is deleted.
                    AuthorizationServerError.INVALID_GRANT -> {
                        // Token data is kept when the errorReason is user_not_in_realm
                        if (errorReason?.lowercase() != USER_NOT_IN_REALM_REASON) {
                            Logger.getInstance().logInfo("Calling SecureData.deleteTokenData() due to INVALID_GRANT error")
                            authProvider.deleteTokenData()
                        }
                    }
                    else -> { }
                }
            } catch (ex: SecureDataException) {
                Logger.getInstance().log(ex)
            }
        }

        fun handleError() {
            // This always throws, and it is the normal outcome of handleResponse once an error is
            // present.
            throw AuthorizationServerException(
                getLocalizedMessage(authorizationServerError),
                errorDescription,
                errorReason,
                errorReasonDetail,
                authorizationServerError
            )
        }

        private fun getLocalizedMessage(serverError: AuthorizationServerError): String {
            // Reason checks run before the error-code checks. For example, INVALID_GRANT with
            // reason "Account_Lockout" gets the lockout message, not the generic retry text.
            return if (errorReason.equals(ACCOUNT_LOCKOUT_REASON, true)) {
                generateAccountLockoutErrorDescription(context)
            }
            else if (errorReason.equals(USER_NOT_IN_REALM_REASON, true)) {
                context.getString(R.string.user_not_in_realm)
            }
            else if (serverError == AuthorizationServerError.INVALID_GRANT) {
                context.getString(R.string.unexpected_error_try_again)
            }
            else if (serverError == AuthorizationServerError.INVALID_TOKEN) {
                context.getString(R.string.mfa_confirmation_code_entry_expiry_dialog_message_text)
            }
            else {

                // The fallback joins each tag with a quoted value, and null fields appear as
                // "null".
                val errorTag = context.getString(R.string.alert_dialog_server_error_tag)
                val errorDescriptionTag = context.getString(R.string.alert_dialog_error_description_tag)
                val errorReasonTag = context.getString(R.string.alert_dialog_error_reason_tag)
                val errorReasonDetailTag = context.getString(R.string.alert_dialog_error_reason_detail_tag)

                "$errorTag\"$serverError\", $errorDescriptionTag\"$errorDescription\", $errorReasonTag\"$errorReason\", $errorReasonDetailTag\"$errorReasonDetail\""

            }
        }

        private fun generateAccountLockoutErrorDescription(androidContext: Context): String {

            // Parse errorReasonDetail Int
            var duration = 0
            try {
                // For example, "15" gives 15, null gives 0, and "abc" is logged and leaves 0.
                duration = errorReasonDetail?.toInt() ?: 0
            } catch (ex: NumberFormatException) {
                Logger.getInstance().logError("Unable to parse lockout duration: $ex")
            }
            // A zero or negative duration falls back to the generic locked-out string.
            if (duration > 0) {
                return ExceptionUtility.generateAccountLockoutErrorDescription(androidContext, duration.toLong())
            }
            return androidContext.getString(R.string.account_locked_out)
        }
    }

}
