package com.intuit.spc.authorization.handshake.internal.exception;

import java.util.Locale;

/**
 * An enum representing the error returned from the Authorization endpoint. This enum should be modified if new
 * errors are added to the Authorization endpoint specification.
 */
public enum AuthorizationServerError {

    /**
     * A value representing an unknown error value returned from the Authorization endpoint.
     */
    UNKNOWN,

    /**
     * The resource owner or authorization server denied the request.
     */
    ACCESS_DENIED,

    /**
     * The request requires higher privileges than provided by the access token.
     */
    INSUFFICIENT_SCOPE,

    /**
     * A required argument was not supplied or the client is not authenticated.
     */
    INVALID_CLIENT,

    /**
     * The grant is invalid.
     */
    INVALID_GRANT,

    /**
     * A required argument was not supplied.
     */
    INVALID_REQUEST,

    /**
     * One of the provided scope values is invalid.
     */
    INVALID_SCOPE,

    /**
     * The access token is invalid.
     */
    INVALID_TOKEN,

    /**
     * A internal server error occurred.
     */
    SERVER_ERROR,

    /**
     * The server is temporarily unavailable.
     */
    TEMPORARILY_UNAVAILABLE,

    /**
     * The client ID used in the request was not found or is not registered for the requested resource.
     */
    UNAUTHORIZED_CLIENT,

    /**
     * The specified grant type is not supported.
     */
    UNSUPPORTED_GRANT_TYPE,

    /**
     * The specified response type is not supported.
     */
    UNSUPPORTED_RESPONSE_TYPE;

    /**
     * Maps a raw error string from the Authorization endpoint to a constant by upper-casing it and
     * matching the constant name. Any string that matches no constant, including null, yields
     * UNKNOWN, so this method never throws.
     */
    public static AuthorizationServerError parse(String s) {

        try {
            return valueOf(s.toUpperCase(Locale.US));
        } catch (IllegalArgumentException | NullPointerException exception) {
            // A NullPointerException comes from a null input string. An IllegalArgumentException
            // comes from a name that matches no constant.
            return UNKNOWN;
        }
    }
}
