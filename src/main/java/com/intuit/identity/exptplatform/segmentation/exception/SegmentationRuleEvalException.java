package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * A segmentation rule that cannot be evaluated against the context.
 */
public class SegmentationRuleEvalException extends Exception {

    /**
     * Checked; the cause keeps the exception raised during evaluation.
     */
    public SegmentationRuleEvalException(String message, Throwable cause) {
        super(message, cause);
    }
}
