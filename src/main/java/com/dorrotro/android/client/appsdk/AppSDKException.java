/*
 * Unchecked exception that carries a ResultType so callers can branch on the kind of failure. Its
 * message always begins with the result name, and an optional JSON payload can be attached after
 * construction; toString() appends that payload.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.JsonObject;

public class AppSDKException extends RuntimeException {

    public final ResultType resultType;
    public JsonObject additionalData = null;

    public AppSDKException(ResultType resultType) {
        super(resultType.name());
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, String message) {
        // For example, NOT_INSTALLED with detail "x" gives the message "NOT_INSTALLED : x".
        super(resultType.name() + " : " + message);
        this.resultType = resultType;
    }
    public AppSDKException(ResultType resultType, String message, Throwable cause) {
        super(resultType.name() + " : " + message, cause);
        this.resultType = resultType;
    }

    public JsonObject getAdditionalData() {
        return additionalData;
    }

    /**
     * Returns this, so the payload can be attached inside the same throw expression.
     */
    public AppSDKException setAdditionalData(JsonObject additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    public ResultType getResultType() {
        return resultType;
    }

    @Override
    public String toString() {
        return super.toString() + ((additionalData != null)? ". Additional Data: "+ additionalData : "");
    }
}
