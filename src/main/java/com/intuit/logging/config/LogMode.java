package com.intuit.logging.config;

/**
 * Shape of a JSON logging configuration: a full "logging" tree, the short appId/apiKey/env form,
 * or neither.
 */
public enum LogMode {
    REGULAR,
    SIMPLIFY,
    /**
     * Fallback when the JSON fits neither shape.
     */
    UNKNOWN
}
