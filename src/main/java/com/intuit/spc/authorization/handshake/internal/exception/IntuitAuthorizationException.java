/*
 * Defines a base exception offering the four usual Exception constructors, each passing its
 * arguments straight to the superclass.
 */
package com.intuit.spc.authorization.handshake.internal.exception;

/**
 * Base of every exception the authorization client reports.
 */
public class IntuitAuthorizationException extends Exception {
    /**
     * A fixed serialVersionUID stops the JVM from deriving one from the class shape, which would
     * change with edits.
     */
    private static final long serialVersionUID = 1L;

    public IntuitAuthorizationException() {
        super();
    }

    public IntuitAuthorizationException(String detailMessage) {
        super(detailMessage);
    }

    public IntuitAuthorizationException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public IntuitAuthorizationException(Throwable cause) {
        super(cause);
    }
}
