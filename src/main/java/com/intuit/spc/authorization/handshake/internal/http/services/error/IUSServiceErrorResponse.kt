/*
 * Turns a Gson-deserialized identity-service error body into an exception. handleResponse,
 * declared by ServiceErrorResponse, either returns quietly when the body has neither a code nor a
 * message, or always ends by throwing IUSServiceException. The responseCode string is parsed into
 * an IdentityServerErrorType, which picks a localized string from the Context resources. Codes
 * that don't parse, or that no branch handles, fall back to a generic server message built by
 * ExceptionUtility. Lockout errors take a separate path that reads a duration from responseDetail
 * to build a timed message.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import okhttp3.Response

data class IUSServiceErrorResponse(
    @SerializedName("responseCode")
    val responseCode: String?,
    @SerializedName("responseMessage")
    val responseMessage: String?,
    @SerializedName("responseDetail")
    val responseDetail: String?
) : ServiceErrorResponse {
    override fun handleResponse(response: Response, context: Context, authProvider: AuthProvider) {
        // Only when both are null does the body count as "no error"; a responseDetail alone is not
        // enough, and a code without a message, or the reverse, still leads to a throw.
        if (responseCode == null && responseMessage == null) {
            return
        }

        // The data-class toString includes all three fields, so the log holds the raw code,
        // message and detail.
        Logger.getInstance().logError(toString())

        // Maps the response code to a user-facing error description and throws it as an IUSServiceException
        val identityServerExceptionType =
            IdentityServerException.IdentityServerErrorType.parse(responseCode)
        // parse can yield null, which skips the when and reaches the outer elvis fallback, so an
        // unknown code still gets a description.
        val errorDescription =
            identityServerExceptionType?.let {
                when (it) {
                    IdentityServerException.IdentityServerErrorType.LOCKED_OUT -> {
                        generateAccountLockoutErrorDescription(context)
                    }
                    IdentityServerException.IdentityServerErrorType.INVALID_USERNAME -> {
                        context.getString(R.string.error_invalid_username_message)
                    }
                    IdentityServerException.IdentityServerErrorType.INACTIVE_IDENTITY -> {
                        context.getString(R.string.inactive_account)
                    }
                    IdentityServerException.IdentityServerErrorType.ACCESS_DENIED -> {
                        context.getString(R.string.access_denied)
                    }
                    IdentityServerException.IdentityServerErrorType.DUPLICATE_USER -> {
                        context.getString(R.string.duplicate_user_id_error_generic)
                    }
                    IdentityServerException.IdentityServerErrorType.INVALID_TOTP_CODE,
                    IdentityServerException.IdentityServerErrorType.INVALID_CONFIRMATION_ID -> {
                        context.getString(R.string.mfa_confirmation_code_entry_failure_dialog_message_text)
                    }
                    IdentityServerException.IdentityServerErrorType.NOT_SUPPORTED_PHONE -> {
                        context.getString(R.string.mfa_sms_oow_unsupported_phone_number)
                    }
                    IdentityServerException.IdentityServerErrorType.MISMATCHING_PII -> {
                        context.getString(R.string.mismatching_pii)
                    }
                    IdentityServerException.IdentityServerErrorType.MISSING_ADDRESS,
                    IdentityServerException.IdentityServerErrorType.INVALID_ADDRESS -> {
                        context.getString(R.string.address_error)
                    }
                    IdentityServerException.IdentityServerErrorType.IDP_DISABLED -> {
                        context.getString(R.string.request_not_processed)
                    }
                    IdentityServerException.IdentityServerErrorType.IDP_SESSION_TIMEOUT -> {
                        context.getString(R.string.mfa_confirmation_code_entry_expiry_dialog_message_text)
                    }
                    IdentityServerException.IdentityServerErrorType.MAX_LIMIT_EXCEEDED -> {
                        context.getString(R.string.mfa_confirmation_code_entry_max_attempts_exceeded_message_text)
                    }
                    IdentityServerException.IdentityServerErrorType.PREVIOUSLY_USED_PASSWORD -> {
                        context.getString(R.string.update_password_previously_used_password)
                    }
                    IdentityServerException.IdentityServerErrorType.INVALID_IAM_TICKET -> {
                        context.getString(R.string.update_password_invalid_iam_ticket)
                    }
                    IdentityServerException.IdentityServerErrorType.REAUTHENTICATION_REQUIRED -> {
                        context.getString(R.string.sign_in_required)
                    }
                    IdentityServerException.IdentityServerErrorType.CHALLENGE_TOKEN_INVALID -> {
                        context.getString(R.string.unexpected_error_try_again_later)
                    } else -> {
                        // The server's responseMessage is preferred; responseDetail is passed only
                        // when the message is null.
                        ExceptionUtility.generateServerErrorMessage(responseCode, responseMessage ?: responseDetail, context)
                    }
                }
            } ?: ExceptionUtility.generateServerErrorMessage(responseCode, responseMessage ?: responseDetail, context)
        // response.code is the HTTP status of the call, which is separate from the service's own
        // responseCode string.
        throw IUSServiceException(
            identityServerExceptionType,
            response.code,
            errorDescription
        )
    }

    /**
     * Falls back to the plain lockout text unless the detail has a positive integer after the
     * first '='. For example, "abc=300" gives a timed message for 300, "abc=" and "abc" give the
     * plain text, and "abc=-5" parses but is not positive.
     */
    private fun generateAccountLockoutErrorDescription(androidContext: Context): String {
        if (responseDetail.isNullOrBlank()) {
            return androidContext.getString(R.string.account_locked_out)
        }

        // The lockout duration in seconds follows the '=' in the response detail
        val responseDetailData = responseDetail.split('=').dropLastWhile { it.isEmpty() }
        // The trailing-empty drop means "abc=" splits to one element and lands here, and no index
        // error is thrown.
        if (responseDetailData.size < 2) {
            return androidContext.getString(R.string.account_locked_out)
        }

        // Only index 1 is read, so "a=b=5" tries to parse "b", fails, and falls to 0.
        val lockoutDuration = try {
            Integer.valueOf(responseDetailData[1])
        } catch (exception: NumberFormatException) {
            Logger.getInstance().logError("Unable to parse lockout duration: $exception")
            0
        }
        // Zero covers both a parse failure and a literal zero, so neither produces a timed
        // message.
        return if (lockoutDuration > 0) {
            ExceptionUtility.generateAccountLockoutErrorDescription(androidContext, lockoutDuration.toLong())
        } else {
            androidContext.getString(R.string.account_locked_out)
        }
    }
}
