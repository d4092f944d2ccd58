/*
 * Holds the outcome of one gateway reply. success defaults to false and error stays null until
 * set, so a Result that was never filled reads as a failure with no error.
 */
package com.intuit.mobile.png.sdk.cbo.internal;

/**
 * Outcome part of a gateway reply.
 */
public class Result {

    private boolean success;
    private PushClientError error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PushClientError getError() {
        return error;
    }

    public void setError(PushClientError error) {
        this.error = error;
    }
}
