package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * Attribute missing from the context: (the attribute name is the message).
 */
public class MissingAttributeException extends RuntimeException {

    /**
     * The message is fixed text followed by the name, e.g. ending in ": age".
     */
    public MissingAttributeException(String attributeName) {
        super("Attribute missing from the context: " + attributeName);
    }
}
