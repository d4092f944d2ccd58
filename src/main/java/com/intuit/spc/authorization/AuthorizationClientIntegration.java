package com.intuit.spc.authorization;

/**
 * Implemented by the application: hands the SDK screens the app's client.
 */
public interface AuthorizationClientIntegration {
    AuthorizationClient getDefaultAuthorizationClient();
}
