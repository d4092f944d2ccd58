/*
 * Unchecked base exception of the SDK, with message and message-plus-cause constructors, plus a
 * helper that renders a throwable's stack trace as a string for logging.
 */
package com.intuit.identity.exptplatform.assignment.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base (unchecked) exception of the experiment SDK.
 */
public class IXPException extends RuntimeException {

    private static final long serialVersionUID = 4270961431563651216L;

    public IXPException(String s) {
        super(s);
    }

    public IXPException(String s, Throwable throwable) {
        super(s, throwable);
    }

    /**
     * Prints the full trace, including causes, into an in-memory writer; null gives an empty
     * string instead of throwing.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
