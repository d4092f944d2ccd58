package com.intuit.config.signing.validation;

/**
 * Outcome of the validation of a signed configuration.
 */
public enum Status {
    /**
     * Configuration uses data only when Verified; Unverified and Error both fail the load.
     */
    Unverified,
    Error,
    Verified
}
