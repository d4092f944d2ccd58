package com.intuit.mobile.png.sdk.cbo;

/**
 * Gateway environment; picks the push host unless the installation has an override URL.
 */
public enum PushEnvironment {
    /**
     * Unused whenever the installation sets an override URL.
     */
    E2E,
    QA,
    PRODUCTION
}
