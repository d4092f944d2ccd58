package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * Attribute has a null value in the context: (the attribute name is the message).
 */
public class NullAttributeValueException extends RuntimeException {

    /**
     * Differs from MissingAttributeException: here the key is present but maps to null.
     */
    public NullAttributeValueException(String attributeName) {
        super("Attribute has a null value in the context: " + attributeName);
    }
}
