package com.intuit.spc.authorization.handshake.internal.transactions;

import android.content.Context;
import android.util.Base64;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.CheckAuthorizationResult;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.WebHeaderCollection;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.security.SecureData;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Base class for all HTTP operations that are run by this library.
 *
 */
public abstract class HttpTransaction {
    public static String ACCEPT_HEADER = "Accept";
    public static String AUTHORIZATION_HEADER = "Authorization";
    public static String CONTENT_LENGTH_HEADER = "Content-Length";
    public static String CONTENT_TYPE_HEADER = "Content-Type";

    private AuthorizationClient authorizationClient;

    public HttpTransaction(AuthorizationClient authorizationClient) {
        this.authorizationClient = authorizationClient;
    }

    protected AuthorizationClient getAuthorizationClient() {
        return authorizationClient;
    }

    public SecureData getSecureData() {
        return authorizationClient.getSecureData();
    }

    protected Context getAndroidContext() {
        return authorizationClient.getContext();
    }

    protected String getClientBasicAuthorizationHeader() {
        // "clientId:clientSecret", Base64 encoded without line wrapping, standard alphabet.
        String clientCredentials = getSecureData().transactionBlocking(transaction -> (transaction.getClientId() + ":" +  transaction.getClientSecret()));
        // NO_WRAP keeps the value on a single header line.
        // Example: "ab:cd" encodes to "Basic YWI6Y2Q=".
        return "Basic " + Base64.encodeToString(clientCredentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Transactions should override this method and return an instance of Request which will be
     * executed for this transaction.
     *
     * @param tokenRefreshServerUrl URL of the server.
     * @return A new Request.
     */
    public HttpClient.Request generateRequest(URL tokenRefreshServerUrl) throws
            MalformedURLException, UnsupportedEncodingException, IntuitAuthorizationException, JSONException {
        // Subclasses that send a request must override this; the base version always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Generic web request exception handler for the request. Handles a given response error.
     * @param response HTTP client operation response.
     *
     * @throws NetworkCommunicationException Thrown if the caught exception is handled and indicates a problem.
     */
    public void handleResponseError(HttpClient.Response response) throws NetworkCommunicationException {

        // If no network, handle this type of exception first.
        //
        Context androidContext = getAndroidContext();
        // A missing network is reported first, even when the response also carries an error or a
        // status code, so callers get the no-connection exception.
        if(androidContext != null && !NetworkUtil.INSTANCE.isNetworkAvailable(androidContext)) {
            Logger.getInstance().logInfo(response.getContentText());
            Logger.getInstance().log(response.getError());
            throw NetworkCommunicationException.createNoInternetConnectionException(getAndroidContext(), response.getError());
        }

        // If the request itself failed (including situations such as DNS resolution issues), then wrap
        // the error and throw.
        else if(response.getError() != null) {
            // A transport failure such as DNS resolution has no server body worth reading, so the
            // error is wrapped with whatever status code exists.
            throw NetworkCommunicationException.createHttpException(response.getStatusCode(),
                    response.getError().getLocalizedMessage(), response.getError(), getAndroidContext());
        }
        // Error responses are expected to carry JSON content.
        else if(!isContentTypeJsonUtf8(response.getHeaders().getHeaderValue(CONTENT_TYPE_HEADER))) {
            // Wrap this status code in an exception, and throw it up.
            throw NetworkCommunicationException.createHttpException(response.getStatusCode(),
                    response.getResponseMessage(), getAndroidContext());
        }


        // Network connection and response all checked out, however the server returned an error.
        // Decode the error and throw. (NOTE: it's ok to trust content, tested the content type above).
        ServerErrorResponse errorResponse = new ServerErrorResponse(response.getContent());
        // The body is parsed only after the JSON UTF-8 content type check passed; unparsed bodies
        // leave the error null.
        AuthorizationServerError error = AuthorizationServerError.parse(errorResponse.getError());

        // If invalid app information, then clear all secure store data.
        switch(error) {
            // Invalid or unauthorized client credentials make all stored data unusable, so the
            // whole secure store is cleared.
            case INVALID_CLIENT:
            case UNAUTHORIZED_CLIENT:
                getSecureData().deleteAllDataAsync();
                break;

            case INVALID_GRANT:
                // invalid_grant clears token data unless the reason is user_not_in_realm, which
                // keeps the tokens; matching ignores case.
                if(!"user_not_in_realm".equalsIgnoreCase(errorResponse.getErrorReason())) {
                    SecureDataHelperKt.deleteTokenDataAsync(getSecureData());
                }
        }

        // Throw server error response wrapped as an authorization server exception, including information retrieved from
        // a decoded server error response.
        throw AuthorizationServerException.createAuthorizationServerException(getAndroidContext(), errorResponse, error);
    }

    /**
     * The whole cause chain is searched by simple class name, so a CertificateExpiredException
     * nested at any depth is found.
     */
    protected void checkForCertificateExpiration(Exception e) throws NetworkCommunicationException {
        // Inspecting the causes of the exception to determine if CertificateExpiredException is one of them
        Throwable ex = e;
        do {
            if ("CertificateExpiredException".equalsIgnoreCase(ex.getClass().getSimpleName())) {
                Logger.getInstance().logError("CertificateExpiredException:" + ex.toString());
                String msg = (e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "";
                // A separator is added only when the message is non-empty and lacks a final
                // period. Example: "Expired" becomes "Expired. ".
                String dot = (!msg.isEmpty() && !msg.endsWith(".")) ? ". " : "";
                throw NetworkCommunicationException.createCertificateExpiredException(
                        msg + dot, e, getAndroidContext());
            }
            ex = ex.getCause();
        } while (ex != null);
    }

    protected static boolean isContentTypeJsonUtf8(String contentType) {
        // Should never receive anything other than JSON when communicating with the auth server.
        if(!CommonUtil.notNullOrEmpty(contentType)) {
            return false;
        }

        // Upper-cased with Locale.US so the comparison is not changed by locale-specific casing
        // rules.
        contentType = contentType.toUpperCase(Locale.US);
        if(!contentType.startsWith("APPLICATION/JSON")) {
            return false;
        }

        // Should be UTF8 encoded (or not encoded is OK too but not any other specific named encoding).
        if(contentType.contains("CHARSET")) {
            return contentType.contains("UTF-8");
        }

        return true;
    }

    //
    // Response content/header field validation methods. These are all meta-data
    // check utilities that should be used by sub-classes.
    //

    /**
     * Validates that 'Content-Type' is either 'application/json' or 'application/json; charset=UTF-8'
     *
     * @param headers The response headers to validate.
     * @throws NetworkCommunicationException Thrown and indicates the response content type is missing or not JSON.
     */
    protected void validateResponseContentTypeIsJsonUtf8(WebHeaderCollection headers) throws NetworkCommunicationException {
        String contentType = headers.getHeaderValue(CONTENT_TYPE_HEADER);
        // A missing Content-Type gets its own exception, separate from one that is present but
        // wrong.
        if(contentType == null) {
            throw NetworkCommunicationException.createMissingContentTypeException();
        }

        if (!isContentTypeJsonUtf8(contentType)) {
            Logger.getInstance().logError(String.format(Locale.US, "Expected 'Content-Type' of '%s', but received '%s'.", "application/json;charset=UTF-8", contentType));
            throw NetworkCommunicationException.createUnexpectedContentTypeException();
        }
    }

    /**
     * Checks a response content string to see it's non-null and a valid length (0 < len) and consistent with the reported
     * 'Content-Length' in the response headers. This method will throw error exceptions to indicate anything amiss with the data.
     *
     * @param headers The response headers.
     * @param content The response content.
     * @throws NetworkCommunicationException Thrown on error handling the response data.
     */
    protected void validateResponseContent(WebHeaderCollection headers, byte[] content) throws NetworkCommunicationException {
        // Get explicit content length based on the reported value in the HTTP headers.
        // If no value provided, -1 is used.
        String contentLength = headers.getHeaderValue(CONTENT_LENGTH_HEADER);
        int explicitContentLength;
        try {
            // An absent header gives -1, which turns off the length check below; a non-numeric
            // value throws.
            explicitContentLength = (CommonUtil.notNullOrEmpty(contentLength)) ? Integer.parseInt(contentLength) : -1;
        }
        catch (Exception e) {
            // 'Content-Length' header value is malformed.
            throw NetworkCommunicationException.createContentLengthParsingException(e);
        }

        // Content is supposed to be JSON formatted. Null/empty content is inherently not valid JSON.
        if(content == null) {
            Logger.getInstance().logError("response content is null");
            throw NetworkCommunicationException.createUnexpectedContentException(getAndroidContext());
        }
        else if(content.length == 0) {
            Logger.getInstance().logError("response Content-Length is zero");
            throw NetworkCommunicationException.createUnexpectedContentException(getAndroidContext());
        }

        // Explicit data length in the HTTP headers must match the actual content length.

        if(explicitContentLength >= 0 && explicitContentLength != content.length) {
            Logger.getInstance().logError(
                    String.format(Locale.US, "Response data length (%s) did not match declared 'Content-Length' (%d)",
                            contentLength, content.length));
            throw NetworkCommunicationException.createContentLengthMismatchException(contentLength, content.length);
        }
    }

    protected void addWebRequestAuthorizationHeaders(Map<String, String> headers) {
        CheckAuthorizationResult checkAuthorizationResult;
        try {
            // Header addition is best effort: a null client, a null result or any exception leaves
            // the headers unchanged and the request continues.
            checkAuthorizationResult = (getAuthorizationClient() == null) ? null : getAuthorizationClient().checkAuthorization();

            if(checkAuthorizationResult == null) {
                return;
            }
            else {
                Map<String, String> webRequestAuthorizationHeaders = checkAuthorizationResult.getWebRequestAuthorizationHeaders();
                if(webRequestAuthorizationHeaders != null && !webRequestAuthorizationHeaders.isEmpty()) {
                    headers.putAll(webRequestAuthorizationHeaders);
                }
            }
        }
        catch(Exception wex) {
            Logger.getInstance().logError("Error adding WebRequestAuthorizationHeaders: " + wex.getMessage());
        }
    }

    abstract public void handleResponse(HttpClient.Response response) throws IntuitAuthorizationException, UnsupportedEncodingException, JSONException;
}
