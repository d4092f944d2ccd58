package com.intuit.spc.authorization.handshake.internal.exception;

import android.content.Context;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility;
import com.intuit.spc.authorization.handshake.internal.transactions.ServerErrorResponse;

import java.net.HttpURLConnection;

/**
 * Exception thrown when the authorization server returns an error.
 */
public class AuthorizationServerException extends NetworkCommunicationException {

    private static final long serialVersionUID = 1L;
    private String mServerErrorDescription;
    private AuthorizationServerError mServerError;
    private String mServerErrorReason;
    private String mServerErrorReasonDetail;

    /**
     * Creates an instance of the AuthorizationServerException exception.
     *
     * @param message        The detailed message of the exception.
     * @param serverErrorValue The server error value
     */
    private AuthorizationServerException(String message, String serverErrorValue) {

        // This constructor leaves the description, reason and reason detail null. The status-code
        // factory sets the description afterwards.
        super(message);

        mServerError = AuthorizationServerError.parse(serverErrorValue);
    }

    /**
     * Creates an instance of the AuthorizationServerException exception.
     * @param message           The detailed message of the exception.
     * @param serverErrorDescription The OAUTH error description value
     * @param serverErrorReason The server error reason managed internally
     * @param serverErrorReasonDetail The server error reason detail managed internally
     * @param serverOAuthError The OAuth error
     */
    public AuthorizationServerException(String message, String serverErrorDescription,
                                        String serverErrorReason, String serverErrorReasonDetail, AuthorizationServerError serverOAuthError) {

        super(message);
        mServerError = serverOAuthError;
        mServerErrorDescription = serverErrorDescription;
        mServerErrorReason = serverErrorReason;
        mServerErrorReasonDetail = serverErrorReasonDetail;
    }

    /**
     * Builds the exception from a parsed error response. A null serverErrorResponse leaves the
     * description, reason and reason detail null. A null serverErrorOAUTH becomes UNKNOWN. A null
     * context gives a fixed English message in place of a localized one.
     */
    public static AuthorizationServerException createAuthorizationServerException(Context context, ServerErrorResponse serverErrorResponse, AuthorizationServerError serverErrorOAUTH) {

        // Extract the error details from the response, if any
        String serverErrorValueDescription = null;
        String serverErrorReason = null;
        String serverErrorReasonDetail = null;
        if (serverErrorResponse != null) {
            serverErrorValueDescription = serverErrorResponse.getErrorDescription();
            serverErrorReason = serverErrorResponse.getErrorReason();
            serverErrorReasonDetail = serverErrorResponse.getErrorReasonDetail();
        }

        // Validate input server error value
        AuthorizationServerError serverError = (serverErrorOAUTH == null ? AuthorizationServerError.UNKNOWN : serverErrorOAUTH);

        // Generate a detailed error message
        boolean accountLockoutCode = "account_lockout".equalsIgnoreCase(serverErrorReason);
        boolean userNotInRealm = "user_not_in_realm".equalsIgnoreCase(serverErrorReason);

        // Determine the detail message
        String errorMessage;
        // The order of checks matters. The reason codes account_lockout and user_not_in_realm take
        // priority over the OAuth error value. For example, INVALID_GRANT with the reason
        // account_lockout still produces the lockout message.
        if (accountLockoutCode) {
            errorMessage = (context != null ? generateAccountLockoutErrorDescription(context, serverErrorResponse) : "Account lockout");
        } else if (userNotInRealm) {
            errorMessage = (context != null ? context.getString(R.string.user_not_in_realm) : "Not in realm");
        } else if(AuthorizationServerError.INVALID_GRANT.equals(serverError)) {
            errorMessage = (context != null ? context.getString(R.string.unexpected_error_try_again) : "Invalid grant");
        } else if (AuthorizationServerError.INVALID_TOKEN.equals(serverError)) {
            errorMessage =  (context != null ? context.getString(R.string.mfa_confirmation_code_entry_expiry_dialog_message_text) : "Expired token");
        } else {
            // This is the generic message for any other error. It holds the server tag and the
            // quoted error name, then each non-empty detail as ", tag \"value\"". The details are
            // appended only when a context is available to supply the tags.
            StringBuffer errorMessageBuffer = new StringBuffer();
            errorMessageBuffer.append(context != null ? context.getString(R.string.alert_dialog_server_error_tag) : "Authorization Server Exception");
            errorMessageBuffer.append(" \"");
            errorMessageBuffer.append(serverError);
            errorMessageBuffer.append("\"");

            if(context != null) {

                appendErrorInfo(errorMessageBuffer, context.getString(R.string.alert_dialog_error_description_tag), serverErrorValueDescription);
                appendErrorInfo(errorMessageBuffer, context.getString(R.string.alert_dialog_error_reason_tag), serverErrorReason);
                appendErrorInfo(errorMessageBuffer, context.getString(R.string.alert_dialog_error_reason_detail_tag), serverErrorReasonDetail);
            }
            errorMessage = errorMessageBuffer.toString();
        }

        return new AuthorizationServerException(errorMessage, serverErrorValueDescription, serverErrorReason, serverErrorReasonDetail, serverError);
    }

    /**
     * This overload is used when only a status code and raw error strings are available. The
     * message is parsed with AuthorizationServerError.parse, so an unrecognized or null value
     * becomes UNKNOWN.
     */
    public static AuthorizationServerException createAuthorizationServerException(int statusCode, Context context, String message, String messageDescription) {

        String serverError = message;

        // Map 503 status code to TEMPORARILY_UNAVAILABLE value
        if(statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            // A 503 response overrides whatever error string the server sent, so the error type is
            // always TEMPORARILY_UNAVAILABLE.
            serverError = AuthorizationServerError.TEMPORARILY_UNAVAILABLE.name();
        }

        // Generate a detailed error message
        String errorMessage = context != null ? ExceptionUtility.generateServerErrorMessage(serverError, messageDescription, context) : "Authorization Server Exception";

        AuthorizationServerException exception = new AuthorizationServerException(errorMessage, serverError);
        // The private constructor does not take the description, so it is assigned here after
        // construction.
        exception.mServerErrorDescription = messageDescription;

        return exception;
    }

    /**
     * Generates a detailed error message for account lockout responses from the Authorization Server.
     * @param context the Android context
     * @param serverErrorResponse a ServerErrorResponse object containing the account lockout duration
     * @return the localized account lockout message
     */
    private static String generateAccountLockoutErrorDescription(Context context, ServerErrorResponse serverErrorResponse) {

        // Parse the account lockout duration from the error reason detail
        int accountLockoutDuration = 0;

        // The reason detail is expected to be a whole number giving the lockout duration. If it is
        // absent or not numeric, the duration stays 0 and the plain locked-out message is used.
        if (serverErrorResponse != null && serverErrorResponse.getErrorReasonDetail() != null) {
            try {
                accountLockoutDuration = new Integer(serverErrorResponse.getErrorReasonDetail());
            } catch (NumberFormatException e) {
                Logger.getInstance().logError("Unable to parse lockout duration: " + e.toString());
            }
        }

        // Generate the lockout duration message
        String lockoutErrorDescription = null;
        // A zero or negative duration produces the generic message, not a timed one.
        if (accountLockoutDuration > 0) {
            lockoutErrorDescription = ExceptionUtility.generateAccountLockoutErrorDescription(context, accountLockoutDuration);
        } else {
            lockoutErrorDescription = context.getString(R.string.account_locked_out);
        }

        return lockoutErrorDescription;
    }

    /**
     * Appends the specified error value information to the specified <code>StringBuffer</code>
     * @param tag The error value information tag
     * @param value The error value information
     */
    private static void appendErrorInfo(StringBuffer errorMessageBuffer, String tag, String value) {

        // Null and empty values are skipped entirely, so no dangling tag is left in the message.
        if (value != null && value.isEmpty() == false) {

            errorMessageBuffer.append(", ");
            errorMessageBuffer.append(tag);
            errorMessageBuffer.append(" \"");
            errorMessageBuffer.append(value);
            errorMessageBuffer.append("\"");
        }
    }

    public String getServerErrorReason() {
        return mServerErrorReason;
    }

    public String getServerErrorReasonDetail() {
        return mServerErrorReasonDetail;
    }

    public AuthorizationServerError getServerError() {
        return mServerError;
    }

    public String getServerErrorDescription() {
        return mServerErrorDescription;
    }

}
