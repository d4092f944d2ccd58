package com.intuit.identity.exptplatform.segmentation.exception;

/**
 * A date text that does not fit the expected ISO format.
 */
public class DateFormatException extends RuntimeException {

    /**
     * The message quotes the rejected text and names the expected format.
     */
    public DateFormatException(String value, String expectedFormat) {
        super("Cannot parse \"" + value + "\" as " + expectedFormat);
    }
}
