package com.intuit.utilities.components.reliabletransmission;

/**
 * Checked exception of the reliable transmission library.
 */
public class RTException extends Exception {

    public RTException(String message) {
        super(message);
    }
}
