package com.intuit.config.signing;

/**
 * What a Fetcher downloads: the configuration data or its signature file.
 */
public enum RequestType {
    /**
     * Passed to each Fetcher and to the failed state result() builds.
     */
    Data,
    Signature
}
