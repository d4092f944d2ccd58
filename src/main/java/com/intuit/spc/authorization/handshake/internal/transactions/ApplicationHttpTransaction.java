package com.intuit.spc.authorization.handshake.internal.transactions;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.BearerChallenge;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.WwwAuthenticateHeaderData;
import com.intuit.spc.authorization.handshake.internal.WwwAuthenticateHeaderParser;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Application HTTP transactions (such as retrieving another web resource) relying on the
 * 'Authorization: Bearer' header.
 *
 */
public class ApplicationHttpTransaction extends HttpTransaction {

    public ApplicationHttpTransaction(AuthorizationClient authorizationClient) {
        super(authorizationClient);
    }

    // Not supported for application transactions.
    @Override
    public void handleResponse(HttpClient.Response response) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Given an application resource HTTP response, this method checks if it represents an authorization error. (Meaning,
     * does the status code represent an authorization error AND is the response header formatted in the expected
     * 'bearer' authorization format indicating this is an authorization server response vs. some other random
     * web server error.)
     * @param statusCode Response status code.
     * @param headers Response headers.
     * @return true if the response is an authentication error.
     */
    public static boolean hasAuthorizationFailureResponse(Integer statusCode, Map<String, List<String>> headers) {
        // Status code must represent an HTTP 400, 401, or 403.
        if (!isAuthorizationFailureHttpStatusCode(statusCode)) {
            return false;
        }

        // Status alone is not enough: a 400, 401 or 403 from an unrelated web server must not be
        // treated as an authorization server failure, so the header format decides.
        return hasBearerTokenWwwAuthenticateHeader(headers);
    }

    /**
     * Checks the HTTP status code to see if it likely represents an authorization failure.
     * @param statusCode Response status code.
     * @return true if the status code likely represents an authorization failure.
     */
    private static boolean isAuthorizationFailureHttpStatusCode(Integer statusCode) {
        // Unboxing throws NullPointerException when statusCode is null, so callers must pass a
        // status code.
        int code = statusCode;
        return code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN;
    }

    /**
     * Inspects the given map of headers to see if the map contains a Bearer Token formatted 'WWW-Authenticate' header
     * indicating there's an authorization failure with the server.
     * @param headers Response headers.
     * @return true if the response headers represent a bearer token based authorization failure response.
     */
    private static boolean hasBearerTokenWwwAuthenticateHeader(Map<String, List<String>> headers) {
        // A missing header map means no WWW-Authenticate header, so the response is not classed as
        // an authorization failure.
        if (headers == null) {
            return false;
        }

        // Only the first 'WWW-Authenticate' header is inspected.
        List<String> values = headers.get("WWW-Authenticate");
        // Map lookup is exact-case, so a header stored under a different casing of
        // WWW-Authenticate is not found and yields false.
        if (values == null || values.size() == 0) {
            return false;
        }

        String headerValue = values.get(0);
        if (headerValue == null || headerValue.length() == 0) {
            return false;
        }

        // Returned header is NOT of Bearer Token format.
        if (!WwwAuthenticateHeaderParser.isHeaderLikelyToBeBearerTokenWwwAuthenticateFormatted(headerValue)) {
            return false;
        }

        return true;
    }

    /**
     * Handles detected authorization server error responses.
     *
     * @param statusCode Status code from the response.
     * @param headers Response headers.
     * @throws IntuitAuthorizationException Thrown if there's a problem handling the authorization error.
     */
    public void handleResponseError(Integer statusCode, Map<String, List<String>> headers)
            throws IntuitAuthorizationException {
        // Every failure below leaves as IntuitAuthorizationException: its own throws pass through
        // unchanged, anything else is logged and wrapped.
        try {
            // Extract the first WWW-Authenticate header when it exists.
            List<String> values = headers.get("WWW-Authenticate");
            // Without a usable WWW-Authenticate value there is nothing to interpret, so the method
            // returns normally and throws nothing.
            if (values == null || values.size() == 0) {
                return;
            }

            String headerValue = values.get(0);
            if (headerValue == null || headerValue.length() == 0) {
                return;
            }

            // Handle the server provided authorization error scenarios further.
            WwwAuthenticateHeaderData headerData = WwwAuthenticateHeaderParser.parse(headerValue);

            // Is the first challenge a 'bearer token' challenge?
            boolean isBearerTokenChallenge = (headerData.getChallenges().get(0).getClass() == BearerChallenge.class) ? true : false;
            // Only the first challenge is checked; a Bearer challenge listed after another scheme
            // still ends up here and throws.
            if (!isBearerTokenChallenge) {
                throw new IntuitAuthorizationException("Unexpected WWW-Authenticate header value.");
            }

            // The error code comes from the Bearer challenge's error parameter and decides which
            // stored data is removed.
            AuthorizationServerError errorType =
                    AuthorizationServerError.parse(((BearerChallenge) headerData.getChallenges().get(0)).getError());


            // Invalid token state can be corrected by deleting the access token from the secure store.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && errorType == AuthorizationServerError.INVALID_TOKEN) {
                // Only a 401 with invalid_token drops the access token, so the next attempt has to
                // obtain a fresh one; other 401 errors keep it.
                SecureDataHelperKt.deleteAccessTokenAsync(getSecureData());
            }

            // Scope changed in some way? Delete the access token as well.
            else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN &&
                    errorType == AuthorizationServerError.INSUFFICIENT_SCOPE) {
                // A 403 with insufficient_scope also drops the access token so a token with the
                // needed scope can be requested.
                SecureDataHelperKt.deleteAccessTokenAsync(getSecureData());
            }

            // Throw the authorization server exception.
            throw AuthorizationServerException.createAuthorizationServerException(getAndroidContext(), null, errorType);
        }
        catch (IntuitAuthorizationException authorizationException) {
            // Looks like an authorization server error...throw it on up the chain.
            throw authorizationException;
        }
        catch (Exception e) {
            // Reached by runtime failures such as an empty challenge list or a null headers map;
            // they are logged before being wrapped.
            Logger.getInstance().log(e);

            // Convert any other exception into a general authorization server error and have the outer scope handle this.
            throw new IntuitAuthorizationException("Server authorization error", e);
        }
    }
}
