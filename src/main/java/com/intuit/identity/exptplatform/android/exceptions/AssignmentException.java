/*
 * Reports assignment-evaluation failures as an IXPException subtype, so handlers of that base type
 * also catch it.
 */
package com.intuit.identity.exptplatform.android.exceptions;

import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

/**
 * Custom exception class used for exceptions during assignment evaluation
 */
public class AssignmentException extends IXPException {

    private static final long serialVersionUID = -1782509492696112753L;

    /**
     * Passes the message and cause unchanged to the IXPException constructor.
     */
    public AssignmentException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AssignmentException(String s) {
        super(s);
    }
}
