/*
 * A checked logging failure built from a message, a cause or both; ConfigurationManager throws it
 * for bad environments or OIL versions.
 */
package com.intuit.logging.exception;

/**
 * Checked exception of the logging library.
 */
public class ILException extends Exception {

    public ILException(String message) {
        super(message);
    }

    public ILException(String message, Throwable cause) {
        super(message, cause);
    }

    public ILException(Throwable cause) {
        super(cause);
    }
}
