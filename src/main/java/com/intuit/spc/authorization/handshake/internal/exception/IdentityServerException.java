package com.intuit.spc.authorization.handshake.internal.exception;

import android.content.Context;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;

import java.util.Locale;

/**
 * Exception thrown when the identity server returns an exception.
 */
public class IdentityServerException extends NetworkCommunicationException {

    private static final long serialVersionUID = 1L;

    private IdentityServerErrorType mIdentityServerErrorType;
    /**
     * This flag is true only when the error is ACCESS_DENIED during SignIn or SignUp and the
     * response marks it as a risk profiling error. The factory method computes it.
     */
    private boolean isRiskProfilingErrorAndAccessDenied = false;

    /**
     * Creates an instance of the IdentityServerException exception.
     * @param statusCode The HTTP error status code.
     * @param message The detailed message of the exception.
     */
    private IdentityServerException(IdentityServerErrorType identityServerErrorType, int statusCode, String message, Exception cause, boolean riskProfilingErrorAndAccessDenied) {

        super(statusCode, message, cause);

        mIdentityServerErrorType = identityServerErrorType;
        isRiskProfilingErrorAndAccessDenied = riskProfilingErrorAndAccessDenied;
    }

    public boolean isRiskProfilingErrorAndAccessDenied() {
        return isRiskProfilingErrorAndAccessDenied;
    }

    /**
     * An enum representing the status of the operation performed by the client outlining the 'context' in which the
     * identity service error occurred.
     */
    public enum IdentityServerErrorOperationContext {

        /**
         * The user is attempting to sign in to their QBO account using authenticated ticket credentials.
         */
        SignIn,

        /**
         * The user is attempting to create a new QBO account.
         */
        SignUp,

        /**
         * The user is attempting to initiate V2 MFA by requesting a challenge code.
         */
        RequestChallengeCode,

        /**
         * The user is attempting to complete V2 MFA by verifying a challenge code.
         */
        VerifyChallengeCode,

        /**
         * The user is attempting to initiate V3 MFA by requesting user proofing questions
         */
        RequestIdentityProofingQuestions,

        /**
         * The user is attempting to complete V3 MFA by verifying identity proofing answers
         */
        VerifyIdentityProofingAnswers,

        /**
         * The user is attempting a deprecated V3 operation, verify time-based challenge code
         */
        VerifyTimeBasedChallengeCode,

        /**
         * The user is attempting to change/create one's own password via 2FA
         */
        ForcedUpdatePassword,

        /**
         * The user is attempting a check contact info service call
         */
        CheckContactInfoStatus,

        /**
         * The user is attempting to update one's contact info (email or phone)
         */
        UpdateUserContactInfo,

        /**
         *  The user is attempting to request for OTP to be sent to valide the contact info of user
         *
         */
        RequestConfirmationCode,

        /**
         * The user is attempting to verify the OTP sent to validate the contact info of the user
         *
         */
        VerifyConfirmationCode,

        /**
         * The user is attempting to initiate FIDO registration by requesting challenge code and options.
         */
        RegistrationInit,

        /**
         * The user is attempting to complete FIDO registration.
         */
        RegistrationFinish,

        /**
         * The user is attempting to initiate FIDO deregistration.
         */
        Deregistration,

        /**
         * The user is attempting to initiate FIDO authentication.
         */
        AuthenticationInit,

        /**
         * The user is attempting to complete FIDO authentication.
         */
        AuthenticationFinish;
    }

    /**
     * An enum representing the various types of errors that can be produced by the Identity Server when the client attempts
     * to perform an operation such as sign-in or sign-up.
     */
    public enum IdentityServerErrorType {

        /**
         * An unknown error value.
         */
        UNKNOWN(-1),

        /**
         * The user account is locked out.
         */
        LOCKED_OUT,

        /**
         * The username is invalid.
         */
        INVALID_USERNAME,

        /**
         * The password is invalid.
         */
        INVALID_PASSWORD,

        /**
         * The username/password is invalid or not recognized by the server.
         */
        USER_NOT_FOUND,

        /**
         * The credentials (username and password) are invalid.
         */
        INVALID_CREDENTIALS,

        /**
         * The request was denied by the server.
         */
        ACCESS_DENIED,

        /**
         * The user's identity status is invalid.
         */
        INACTIVE_IDENTITY,

        /**
         * The user has already signed up for the server.
         */
        DUPLICATE_USER,

        /**
         * The challenge code confirmation ID was invalid or expired.
         */
        INVALID_CONFIRMATION_ID,

        /**
         * The user's address was not found.
         */
        MISSING_ADDRESS,

        /**
         * The user's address is invalid.
         */
        INVALID_ADDRESS,

        /**
         * The user's full name is invalid.
         */
        INVALID_FULLNAME,

        /**
         * The user's social security number is invalid.
         */
        INVALID_SSN,

        /**
         * An argument to the request was invalid.
         */
        INVALID_ARGUMENT,

        /**
         * The user's PII was invalid.
         */
        MISMATCHING_PII,

        /**
         * The user has exceeded the identity proofing max attempt limit.
         */
        IDP_MAX_LIMIT_EXCEEDED,

        /**
         * The user was not found during identity proofing.
         */
        IDP_USER_NOT_FOUND,

        /**
         * The user was denied during identity proofing.
         */
        IDP_USER_DENIED,

        /**
         * Identity proofing is disabled for this user.
         */
        IDP_DISABLED,

        /**
         * The user's identity proofing session has expired.
         */
        IDP_SESSION_TIMEOUT,

        /**
         * A limit (max attempts) has been exceeded.
         */
        MAX_LIMIT_EXCEEDED,

        /**
         * The time-based code used for identity proofing was invalid.
         */
        INVALID_TOTP_CODE,

        /**
         * The time-based key used for identity proofing was invalid.
         */
        INVALID_TOTP_KEY,

        /**
         * The password was included in the user ID.
         */
        PASSWORD_IN_USERNAME,

        /**
         * The user ID was included in the password.
         */
        USERNAME_IN_PASSWORD,

        /**
         * The user has previously used this password.
         */
        PREVIOUSLY_USED_PASSWORD,

        /**
         * The iam ticket provided in the update password request was invalid.
         */
        INVALID_IAM_TICKET,

        /**
         * The phone number which the user intended to authenticate with is not supported in the current use case.
         */
        NOT_SUPPORTED_PHONE,

        /**
         * An internal server error occurred.
         */
        SERVICE_INTERNAL_ERROR,

        /**
         * The identity service is currently unavailable.
         */
        SERVICE_UNAVAILABLE,

        /**
         * Invalid challenge token.
         */
        CHALLENGE_TOKEN_INVALID,

        /**
         * Reauthentication required. Leads to a full sign in flow.
         */
        REAUTHENTICATION_REQUIRED,

        /**
         * Fido Disabled feature.
         */
        DISABLED_FEATURE,


        /**
         * Fido ineligible error.
         */
        INELIGIBLE,

        /**
         * The current password is required.
         */
        CURRENT_PASSWORD_REQUIRED;

        /**
         * The integral code for the enum value.
         */
        private int code;

        /**
         * Creates an instance of IdentityServerErrorType using the ordinal of the enum value as the integral code.
         */
        IdentityServerErrorType() {

            // The code comes from the constant's declaration position, so reordering or inserting
            // constants changes the codes of every later constant. For example, LOCKED_OUT is
            // ordinal 1 and INVALID_USERNAME is ordinal 2. UNKNOWN has an explicit code of -1
            // instead of its ordinal 0.
            this.code = ordinal();
        }

        /**
         * Creates an instance of IdentityServerErrorType using the specified code value.
         * @param code the code value.
         */
        IdentityServerErrorType(int code) {

            this.code = code;
        }

        /**
         * Returns the code assigned to the IdentityServerErrorType enum value.
         * @return the code assigned to the IdentityServerErrorType enum value.
         */
        public int getCode() {
            return code;
        }

        /**
         * Parses the IdentityServerErrorType enum value from the specified response code string.
         * @param responseCodeString a response code string to parse.
         * @return the parsed IdentityServerErrorType.
         */
        public static IdentityServerErrorType parse(String responseCodeString) {

            // Upper-casing with Locale.US gives a locale-independent match against the constant
            // names. An unrecognized or null response code maps to UNKNOWN and does not throw.
            try {
                return valueOf(responseCodeString.toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException exception) {
                return UNKNOWN;
            }
            catch (NullPointerException exception) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Returns the type of identity server error which occurred (e.g. user not found).
     * @return the type of identity server error which occurred.
     */
    public IdentityServerErrorType getIdentityServerErrorType() {
        return mIdentityServerErrorType;
    }

    /**
     * Creates an instance of the IdentityServerException exception.
     * @param statusCode The HTTP error status code.
     * @param iusResponse the response from the identity server containing the error information.
     */
    public static IdentityServerException createIdentityServerException(int statusCode, Context context, IUSResponse iusResponse) {

        // Converts an identity server response into an exception with a localized message chosen
        // by error type and operation context. The iusResponse argument must not be null. The
        // context is dereferenced on nearly every path, so it must not be null either.
        IdentityServerErrorType identityServerErrorType = IdentityServerErrorType.parse(iusResponse.getResponseCode());

        // Risk profiling errors are only reported for access denied during sign-in or sign-up
        boolean isOTPRiskProfilingError = IdentityServerErrorType.ACCESS_DENIED.equals(identityServerErrorType) &&
                                          (IdentityServerErrorOperationContext.SignIn.equals(iusResponse.getIdentityServerErrorOperationContext()) ||
                                           IdentityServerErrorOperationContext.SignUp.equals(iusResponse.getIdentityServerErrorOperationContext())) &&
                                          iusResponse.isRiskProfilingError();

        // The localized text depends on both the error type and the operation the user was
        // performing. The same code can therefore produce different messages, for example for
        // sign-up versus sign-in.
        String errorMessage;

        // Localize the error message based on the identity service error type
        switch(identityServerErrorType) {

            case LOCKED_OUT:

                errorMessage = generateAccountLockoutErrorDescription(context, iusResponse.getResponseDetail());
                break;

            case INVALID_USERNAME:

                // The username does not conform to the expected naming rules. The username provided in
                // the same message as an email.
                errorMessage = (IdentityServerErrorOperationContext.SignUp.equals(iusResponse.getIdentityServerErrorOperationContext()) || IdentityServerErrorOperationContext.UpdateUserContactInfo.equals(iusResponse.getIdentityServerErrorOperationContext()) ?
                                context.getString(R.string.invalid_username) : context.getString(R.string.error_invalid_username_message));
                break;

            case INACTIVE_IDENTITY:

                errorMessage = context.getString(R.string.inactive_account);
                break;

            // When the operation is not ForcedUpdatePassword, there is no break, so control falls
            // through into the USER_NOT_FOUND and INVALID_CREDENTIALS handling below.
            case INVALID_PASSWORD:
                if (IdentityServerErrorOperationContext.ForcedUpdatePassword.equals(iusResponse.getIdentityServerErrorOperationContext())) {
                    errorMessage = context.getString(R.string.update_password_invalid_password);
                    break;
                }

            case USER_NOT_FOUND:
            case INVALID_CREDENTIALS:

                // The password provided does not match the password on file or the user name provided
                // is not on file. Provide a generic message to give nothing away.
                if(IdentityServerErrorOperationContext.SignIn.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.user_id_password_incorrect);
                } else if(IdentityServerErrorOperationContext.UpdateUserContactInfo.equals(iusResponse.getIdentityServerErrorOperationContext()) ||
                        IdentityServerErrorOperationContext.VerifyChallengeCode.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.welcome_back_error_password_message);
                }
                else {
                    // This branch concatenates the unexpected-error text with a diagnostic suffix
                    // naming INACTIVE_IDENTITY and the operation context, whatever the actual
                    // error type is.
                    errorMessage = context.getString(R.string.unexpected_error) +
                            IdentityServerErrorType.INACTIVE_IDENTITY.name() + " is not expected in " + iusResponse.getIdentityServerErrorOperationContext();
                }
                break;

            case DUPLICATE_USER:

                if(IdentityServerErrorOperationContext.SignUp.equals(iusResponse.getIdentityServerErrorOperationContext())) {
                    errorMessage = context.getString(R.string.duplicate_user_id_error_signup);
                } else if(IdentityServerErrorOperationContext.UpdateUserContactInfo.equals(iusResponse.getIdentityServerErrorOperationContext())) {
                    errorMessage = context.getString(R.string.duplicate_user_id_error_welcomeback);
                } else {
                    errorMessage = context.getString(R.string.duplicate_user_id_error_generic);
                }
                break;

            case PASSWORD_IN_USERNAME:

                // The password was included in the email itself:
                if(IdentityServerErrorOperationContext.UpdateUserContactInfo.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.password_in_username);
                } else if(IdentityServerErrorOperationContext.SignUp.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.problem_creating_account);
                } else {

                    errorMessage = context.getString(R.string.unexpected_error_occurred);
                }
                break;

            case USERNAME_IN_PASSWORD:

                // The username was included in the password:
                if (IdentityServerErrorOperationContext.ForcedUpdatePassword.equals(iusResponse.getIdentityServerErrorOperationContext())) {
                    errorMessage = context.getString(R.string.update_password_username_in_password);
                } else if(IdentityServerErrorOperationContext.SignUp.equals(iusResponse.getIdentityServerErrorOperationContext())) {
                    errorMessage = context.getString(R.string.problem_creating_account);
                } else {
                    errorMessage = context.getString(R.string.unexpected_error_occurred);
                }
                break;

            // For sign-in and sign-up, access denied is reported as a risk-profiling outcome
            // rather than a plain denial. Every other context gets the generic access-denied text.
            case ACCESS_DENIED:

                // Risk profiling based Sign-In errors
                if(IdentityServerErrorOperationContext.SignIn.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.suspicious_behavior);
                }
                // Risk profiling based Sign-Up errors
                else if (IdentityServerErrorOperationContext.SignUp.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.problem_creating_account);
                }
                else {

                    errorMessage = context.getString(R.string.access_denied);
                    break;
                }

                break;

            case MISSING_ADDRESS:

                errorMessage = context.getString(R.string.address_error);
                break;

            case INVALID_ADDRESS:

                // The address was not valid -- either marked inactive or not found:
                errorMessage = context.getString(R.string.address_error);
                break;

            case MISMATCHING_PII:

                errorMessage = context.getString(R.string.mismatching_pii);
                break;

            case INVALID_FULLNAME:
            case INVALID_SSN:
            case IDP_MAX_LIMIT_EXCEEDED:
            case IDP_USER_NOT_FOUND:
            case IDP_USER_DENIED:

                // IDP errors for V2 MFA
                if (IdentityServerErrorOperationContext.VerifyChallengeCode.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.mfa_sms_oow_carrier_data_mismatched);
                    break;
                }
                // Handles the generic error for IDP errors
                else {

                    errorMessage =  context.getString(R.string.request_not_processed);
                }
                break;

            case IDP_DISABLED:

                errorMessage =  context.getString(R.string.request_not_processed);
                break;

            case IDP_SESSION_TIMEOUT:

                errorMessage = context.getString(R.string.mfa_confirmation_code_entry_expiry_dialog_message_text);
                break;

            case MAX_LIMIT_EXCEEDED:

                if (IdentityServerErrorOperationContext.RequestChallengeCode.equals(iusResponse.getIdentityServerErrorOperationContext())) {

                    errorMessage = context.getString(R.string.mfa_sms_oow_request_max_attempts_exceeded);
                }
                else {
                    errorMessage = context.getString(R.string.mfa_confirmation_code_entry_max_attempts_exceeded_message_text);
                }
                break;

            case INVALID_TOTP_CODE:
            case INVALID_CONFIRMATION_ID:

                errorMessage = context.getString(R.string.mfa_confirmation_code_entry_failure_dialog_message_text);
                break;

            case NOT_SUPPORTED_PHONE:

                errorMessage = context.getString(R.string.mfa_sms_oow_unsupported_phone_number);
                break;

            case PREVIOUSLY_USED_PASSWORD:

                // The password was previously used
                errorMessage = context.getString(R.string.update_password_previously_used_password);
                break;

            case INVALID_IAM_TICKET:

                // The iam ticket parameter was invalid in the update password request
                errorMessage =  context.getString(R.string.update_password_invalid_iam_ticket);
                break;

            case REAUTHENTICATION_REQUIRED:

                // User needs to reauthenticate.
                errorMessage = context.getString(R.string.sign_in_required);
                break;

            case CHALLENGE_TOKEN_INVALID:
                // User needs to reattempt the challenge flow from scratch since the challenge token is invalid.
                errorMessage = context.getString(R.string.sorry_unexpected_error_occurred);
                break;

            // When this narrow match fails, there is no break, so INVALID_ARGUMENT falls through
            // to SERVICE_INTERNAL_ERROR handling. It then usually ends in the generic server error
            // message.
            case INVALID_ARGUMENT:
                // The password is required when updating the contact info
                if(IdentityServerErrorOperationContext.UpdateUserContactInfo.equals(iusResponse.getIdentityServerErrorOperationContext())
                        && iusResponse.getResponseMessage() != null && iusResponse.getResponseMessage().contains("password is required")) {
                    errorMessage = context.getString(R.string.welcome_back_error_password_required_message);
                    break;
                }
            case SERVICE_INTERNAL_ERROR:

                // V2 MFA
                if (IdentityServerErrorOperationContext.VerifyChallengeCode.equals(iusResponse.getIdentityServerErrorOperationContext()) &&
                        iusResponse.getResponseMessage() != null && "Unable to verify device identity data".equalsIgnoreCase(iusResponse.getResponseMessage())) {

                    errorMessage = context.getString(R.string.mfa_sms_oow_device_identity_data_failure);
                    break;
                }
                // Handles the generic error for other identity server service errors
                else {

                    // The response message is preferred, and the response detail is used only when
                    // the message is null.
                    errorMessage = ExceptionUtility.generateServerErrorMessage(
                            iusResponse.getResponseCode(),
                            (iusResponse.getResponseMessage() == null ? iusResponse.getResponseDetail() : iusResponse.getResponseMessage()), context);
                    break;
                }

            default:
                errorMessage = ExceptionUtility.generateServerErrorMessage(
                        iusResponse.getResponseCode(),
                        (iusResponse.getResponseMessage() == null ? iusResponse.getResponseDetail() : iusResponse.getResponseMessage()), context);
                break;
        }

        // No cause is attached, and the HTTP status code passed in is kept on the exception.
        return new IdentityServerException(identityServerErrorType, statusCode, errorMessage, null, isOTPRiskProfilingError);
    }

    /**
     * Generates a detailed error message for account lockout responses from the Identity Server.
     * @param context the Android context
     * @param errorDescription a raw error description containing the lockout duration
     * @return the localized account lockout message
     */
    private static String generateAccountLockoutErrorDescription(Context context, String errorDescription) {

        // The description is expected in a "key=minutes" style form. Only the part after the first
        // "=" is parsed as the duration. For example, "duration=30" gives 30.
        if (errorDescription == null || errorDescription.isEmpty()) {
            return context.getString(R.string.account_locked_out);
        }

        // Parse the account lockout duration from the error description
        String[] splits = errorDescription.split("=");
        // With no "=" present, split returns a single element, so the generic locked-out message
        // is returned. The array returned by split is never null.
        if (splits != null && splits.length < 2) {
            return context.getString(R.string.account_locked_out);
        }

        int accountLockoutDuration = 0;
        try {
            // A value with more "=" signs still uses only the second segment. For example, "a=5=x"
            // parses "5". A non-numeric segment leaves the duration at 0.
            accountLockoutDuration = new Integer(splits[1]);
        } catch (NumberFormatException e) {
            Logger.getInstance().logError("Unable to parse lockout duration: " + e.toString());
        }

        // Generate the lockout duration message
        String lockoutErrorDescription = null;
        // A zero or negative duration falls back to the message that does not name a duration.
        if (accountLockoutDuration > 0) {
            lockoutErrorDescription = ExceptionUtility.generateAccountLockoutErrorDescription(context, accountLockoutDuration);
        } else {
            lockoutErrorDescription = context.getString(R.string.account_locked_out);
        }

        return lockoutErrorDescription;
    }

}
