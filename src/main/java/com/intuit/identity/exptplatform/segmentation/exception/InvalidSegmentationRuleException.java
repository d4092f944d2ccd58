package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * A segmentation rule that does not parse.
 */
public class InvalidSegmentationRuleException extends Exception {

    /**
     * Checked; the cause keeps the underlying parse failure.
     */
    public InvalidSegmentationRuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
