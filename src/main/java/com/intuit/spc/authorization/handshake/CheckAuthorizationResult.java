package com.intuit.spc.authorization.handshake;

import java.util.Map;

/**
 * The outcome of a blocking authorization check.
 */
public class CheckAuthorizationResult {
    private final AuthorizationState authorizationState;
    private final Map<String, String> webRequestAuthorizationHeaders;

    public CheckAuthorizationResult(AuthorizationState authorizationState, Map<String, String> webRequestAuthorizationHeaders) {
        this.authorizationState = authorizationState;
        this.webRequestAuthorizationHeaders = webRequestAuthorizationHeaders;
    }

    public AuthorizationState getAuthorizationState() {
        return authorizationState;
    }

    public Map<String, String> getWebRequestAuthorizationHeaders() {
        return webRequestAuthorizationHeaders;
    }
}
