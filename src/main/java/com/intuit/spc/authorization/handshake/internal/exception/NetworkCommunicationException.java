package com.intuit.spc.authorization.handshake.internal.exception;

import android.content.Context;

import com.intuit.spc.authorization.R;

import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Exception to be thrown whenever the SDK encounters a network related error.
 */
public class NetworkCommunicationException extends IntuitAuthorizationException {
    //region member variables

    /**
     * Unique identifier for version compatible serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * The http status code of the exception.
     */
    private int mStatusCode;

    //endregion


    //region getters and setters
    /**
     * Returns the raw HTTP error code from the exception.
     * @return the raw HTTP error code from the exception.
     */
    public int getHttpStatusCode() {
        return mStatusCode;
    }

    //endregion

    //region constructors
    /**
     * Creates an instance of the NetworkCommunicationException.
     * @param statusCode The HTTP error status code.
     * @param message The detailed message of the exception.
     * @param cause The cause of the exception.
     */
    protected NetworkCommunicationException(int statusCode, String message, Throwable cause) {
        // The status code is assigned after the delegating constructor call, because Java requires
        // this(...) to come first. The other constructors leave the status code at 0.
        this(message,cause);
        this.mStatusCode = statusCode;
    }

    /**
     * Creates an instance of the NetworkCommunicationException.
     * @param detailMessage The detailed message of the exception.
     */
    public NetworkCommunicationException(String detailMessage){
        super(detailMessage);
    }

    /**
     * Creates an instance of the NetworkCommunicationException.
     * @param detailMessage The detailed message of the exception.
     * @param throwable The exception cause.
     */
    public NetworkCommunicationException(String detailMessage, Throwable throwable){
        super(detailMessage, throwable);
    }

    //endregion

    //region static methods
    /**
     * Creates a new instance of a network communication exception using the specified status code and additional
     * status code text.
     * @param statusCode the status code of the HTTP response resulting in the exeception.
     * @param context the Android context.
     * @param additionalStatusCodeText additional text to be appended to the status code message.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createNetworkCommunicationException(int statusCode, Context context, String additionalStatusCodeText) {

        // Any non-empty additional text is used verbatim as the message. A localized default is
        // used only when the text is null or empty. The status code is not stored on the resulting
        // exception.
        String errorMessage = additionalStatusCodeText;
        if(additionalStatusCodeText == null || additionalStatusCodeText.isEmpty()) {

            // 429: too many requests
            if (statusCode == 429) {
                // HTTP 429 (Too Many Requests) gets a server-busy message in place of the generic
                // text with the status code appended.
                errorMessage = context.getString(R.string.network_exception_server_busy);
            } else {
                errorMessage = context.getString(R.string.network_exception_http_exception_message) + statusCode;
            }
        }

        return new NetworkCommunicationException(errorMessage);
    }

    /**
     * Creates a new instance of a network communication exception for the scenario where the client
     * cannot connect to the internet.
     * @param context the Android context.
     * @param cause An optional cause to link to the thrown exception.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createNoInternetConnectionException(Context context, Throwable cause) {

        return new NetworkCommunicationException(context.getString(R.string.network_exception_no_internet_error), cause);
    }

    /**
     * Creates a new instance of a network communication exception for the scenario where the client
     * cannot connect to the internet.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */

    public static NetworkCommunicationException createNoInternetConnectionException(Context context) {

        return new NetworkCommunicationException(context.getString(R.string.network_exception_no_internet_error));
    }

    /**
     * Creates a new instance of a network communication exception for the scenario HTTP response
     * has unsuccessful result.
     * @param statusCode the status code returned by the HTTP operation.
     * @param detailMessage detail message regarding the HTTP operation failure.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createHttpException(int statusCode, String detailMessage, Context context) {

        // The format string is built around the localized text, so any % character in that
        // resource would be treated as a format specifier. The " - %s" segment is added only when
        // a detail exists. For example, status 500 with detail "boom" gives "<text> 500 - boom".
        // String.format here uses the default locale, so the digits of the status code follow the
        // device locale.
        String errorMessage = String.format(context.getString(R.string.network_exception_http_exception_message) + " %d" + (detailMessage == null ? "" : " - %s"), statusCode, detailMessage);

        return new NetworkCommunicationException(statusCode, errorMessage, null);
    }

    /**
     * Creates a new instance of a network communication exception for the scenario HTTP response
     * has unsuccessful result.
     * @param statusCode the status code returned by the HTTP operation.
     * @param detailMessage detail message regarding the HTTP operation failure.
     * @param cause An optional cause to link to the thrown exception.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createHttpException(int statusCode, String detailMessage, Throwable cause, Context context) {

        String errorMessage;
        // An UnknownHostException cause takes priority over the status code, and the message
        // contains no status number.
        if(cause instanceof UnknownHostException) {

            errorMessage = context.getString(R.string.network_exception_unknown_host);
        }
        else if(cause instanceof ConnectException &&
                cause.getCause() != null && "Connection timed out".equalsIgnoreCase(cause.getCause().toString())) {

            errorMessage = context.getString(R.string.network_exception_request_timed_out);
        }
        else {

            errorMessage = context.getString(R.string.alert_dialog_network_error_tag) + context.getString(R.string.network_exception_http_exception_message) + " %d" + (detailMessage == null ? "" : " - %s");
            errorMessage = String.format(errorMessage , statusCode, detailMessage);
        }

        // Unlike the other createHttpException overload, this one keeps the cause but does not
        // store the status code, so getHttpStatusCode() returns 0.
        return new NetworkCommunicationException(errorMessage, cause);
    }

    /**
     * Creates a new NetworkCommunicationException for the missing content type response header scenario.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createMissingContentTypeException() {

        return new NetworkCommunicationException("Missing 'Content-Type'");
    }

    /**
     * Creates a NetworkCommunicationException for the unexpected content type response header scenario.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createUnexpectedContentTypeException() {

        return new NetworkCommunicationException("Unexpected 'Content-Type'");
    }

    /**
     * Creates a NetworkCommunicationException for the scenario an exception occurs parsing the
     * Content-Length response header value.
     * @param cause the exception thrown.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createContentLengthParsingException(Throwable cause) {

        return new NetworkCommunicationException("Unable to parse 'Content-Length' response header.", cause);
    }

    /**
     * Creates a NetworkCommunicationException for the scenario where the length of the content
     * returned from a HTTP operation does not equal the length specified in the Content-Length
     * response header value.
     * @param contentSize the content size parsed from the response.
     * @param contentLength the Content-Length response header value parsed from the response.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createContentLengthMismatchException(String contentSize, int contentLength) {

        // Locale.US keeps the numbers in this diagnostic message in ASCII digits whatever the
        // device locale.
        String errorMessage = String.format(Locale.US, "Response data length (%s) did not match declared 'Content-Length' (%d)", contentSize, contentLength);
        return new NetworkCommunicationException(errorMessage);
    }

    /**
     * Creates a certificate expired exception.
     * @param certificateType the expired certificate type.
     * @param cause the underlying exception.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createCertificateExpiredException(String certificateType, Throwable cause, Context context) {

        // The certificate type is joined directly in front of the localized text with no
        // separator, so any spacing must come from the resource string.
        String exceptionMessage = certificateType + context.getString(R.string.certificate_expired_exception_message);

        return new NetworkCommunicationException(exceptionMessage, cause);
    }

    /**
     * Creates an exception for the unexpected content scenario.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createUnexpectedContentException(Context context) {

        return new NetworkCommunicationException(context.getString(R.string.network_exception_unexpected_response_content));
    }

    /**
     * Creates an exception for the resource not found scenario.
     * @param url the URL of the resource which was not found.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createResourceNotFoundException(URL url, Context context) {

        // The URL must not be null, because toString() is called on it directly.
        return new NetworkCommunicationException(context.getString(R.string.network_exception_resource_not_found) + url.toString());
    }

    /**
     * Creates an exception for the no response scenario.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createNoResponseException(Context context) {

        return new NetworkCommunicationException(context.getString(R.string.network_exception_no_response));
    }

    /**
     * Creates an exception for the no error detail scenario.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createNoErrorDetailException(Context context) {

        return new NetworkCommunicationException(context.getString(R.string.network_exception_no_error_details));
    }

    /**
     * Creates an exception for the missing response value scenario.
     * @param responseKey the key for the missing value.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createMissingResponseValueException(String responseKey) {

        // The key is quoted so that an empty key still shows up visibly in the message.
        return new NetworkCommunicationException(String.format(Locale.US, "Missing response value for '%s'.", responseKey));
    }

    /**
     * Creates an exception for the invalid response value scenario.
     * @param responseKey the key for the invalid value.
     * @param responseValue the invalid response value.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createInvalidResponseValueException(String responseKey, String responseValue) {

        return new NetworkCommunicationException(String.format(Locale.US, "Invalid response value (%s) for '%s'.", responseValue, responseKey));
    }

    /**
     * Creates an exception for the no MFA option scenario.
     * @param context the Android context.
     * @return the new instance of NetworkCommunicationException.
     */
    public static NetworkCommunicationException createNoMFAOptionException(Context context) {

        return new NetworkCommunicationException(context.getString(R.string.no_mfa_error));
    }

    //endregion
}
