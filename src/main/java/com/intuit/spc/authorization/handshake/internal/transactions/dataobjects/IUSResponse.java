/*
 * Carries one identity server error as three strings plus the operation context it came from. All
 * fields are final and set only by the constructor, so an instance never changes after it is
 * built, and isRiskProfilingError is the one value it derives.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects;

import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;

/**
 * An identity server error body: {responseCode, responseMessage, responseDetail}.
 */
public class IUSResponse {
    private static final String RISK_PROFILING_ERROR_CODE = "RISK_PROFILING_DATA_ERROR";

    private final String responseCode;
    private final String responseMessage;
    private final String responseDetail;
    private final IdentityServerException.IdentityServerErrorOperationContext operationContext;

    public IUSResponse(String responseCode, String responseMessage, String responseDetail,
                       IdentityServerException.IdentityServerErrorOperationContext operationContext) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseDetail = responseDetail;
        this.operationContext = operationContext;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseDetail() {
        return responseDetail;
    }

    public IdentityServerException.IdentityServerErrorOperationContext getIdentityServerErrorOperationContext() {
        return operationContext;
    }

    /**
     * The constant is the receiver here, so a null responseCode gives false instead of throwing.
     * Case is ignored, so "risk_profiling_data_error" also matches.
     */
    public boolean isRiskProfilingError() {
        return RISK_PROFILING_ERROR_CODE.equalsIgnoreCase(responseCode);
    }
}
