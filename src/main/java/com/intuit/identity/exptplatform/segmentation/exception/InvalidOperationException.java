package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * An operator a value type does not support.
 */
public class InvalidOperationException extends RuntimeException {

    /**
     * Unchecked, like the other value-level errors in this package.
     */
    public InvalidOperationException(String message) {
        super(message);
    }
}
