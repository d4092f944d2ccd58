/*
 * Checked exception that carries only a message and no cause.
 */
package com.intuit.intuitappshelllib.exceptions;

public class SegmentAnalyticsInitializationException extends Exception {
    public SegmentAnalyticsInitializationException(String message) {
        super(message);
    }
}
