package com.intuit.mobile.png.sdk.exception;

/**
 * Checked exception of the push client.
 */
public class PNGClientException extends Exception {

    /**
     * Carries only a message; no cause is attached.
     */
    public PNGClientException(String message) {
        super(message);
    }
}
