package com.dorrotro.android.client.appsdk_plus;

/**
 * How the REST client keeps the server session; DefaultRestClientFactory picks the client by
 * constant: JSON session data, cookies both ways, OIDC with a header session, JSON body, OIDC.
 */
public enum AuthType {
    /**
     * DefaultRestClientFactory chooses its client per constant, so a new constant needs handling
     * there.
     */
    JSON,
    COOKIE,
    OIDC_HEADER,
    JSON_BODY,
    OIDC
}
