/*
 * Reports protocol-buffer conversion failures as an IXPException subtype, so handlers of that base
 * type also catch them.
 */
package com.intuit.identity.exptplatform.android.exceptions;

import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

/**
 * Custom exception class for errors converting to protocol buffers
 */
public class IXPConvertProtobufException extends IXPException {

    private static final long serialVersionUID = -1782509492696112753L;

    public IXPConvertProtobufException(String s, Throwable throwable) {
        super(s, throwable);
    }

    /**
     * Use this form when there is no underlying throwable to pass along.
     */
    public IXPConvertProtobufException(String s) {
        super(s);
    }
}
