package com.intuit.analytics;

/**
 * Checked exception of the analytics library (mostly configuration errors).
 */
public class IAException extends Exception {

    /**
     * Only a message is kept; this constructor chains no cause.
     */
    public IAException(String message) {
        super(message);
    }
}
