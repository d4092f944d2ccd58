package com.intuit.identity.exptplatform.android.exceptions;

import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

/**
 * A call to the tracking, monitoring or persistence service failed.
 */
public class IXPTrackingServiceException extends IXPException {

    private static final long serialVersionUID = 6315476810735287433L;

    public IXPTrackingServiceException(String s) {
        super(s);
    }

    /**
     * Unchecked through IXPException; this form keeps the failing call's exception as the cause.
     */
    public IXPTrackingServiceException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
