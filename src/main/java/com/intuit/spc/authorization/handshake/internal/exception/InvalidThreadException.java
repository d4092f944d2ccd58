package com.intuit.spc.authorization.handshake.internal.exception;

/**
 * Exception thrown when an API is called from a thread it is not supposed to be called from.
 */
public class InvalidThreadException extends IntuitAuthorizationException {
    /**
     * Creates an instance of InvalidThreadException.
     *
     * @param detailMessage The detailed message of the exception.
     */
    public InvalidThreadException(String detailMessage) {
        // This constructor only carries the message. It sets no status code or cause.
        super(detailMessage);
    }
}
