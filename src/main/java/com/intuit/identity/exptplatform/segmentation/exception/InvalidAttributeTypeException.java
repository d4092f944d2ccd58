package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * A context attribute of a type rules cannot compare.
 */
public class InvalidAttributeTypeException extends RuntimeException {

    /**
     * Unchecked, so it passes through rule evaluation without a throws clause.
     */
    public InvalidAttributeTypeException(String message) {
        super(message);
    }
}
