/*
 * Pairs both download states with the elapsed time, which Configuration passes in milliseconds.
 * status starts as Unverified and errorType as None, and with matchedSignature they stay public
 * and mutable so they can be set after construction; loadConfig reads them and primary.stringData.
 */
package com.intuit.config.signing;

import com.intuit.config.signing.validation.ErrorType;
import com.intuit.config.signing.validation.MatchedSignature;
import com.intuit.config.signing.validation.Status;

/**
 * Result of Validator.process for one data download and its signature.
 */
public class ValidationResponse {

    public Status status = Status.Unverified;
    public ErrorType errorType = ErrorType.None;
    public MatchedSignature matchedSignature;
    public final ValidationResponseState primary;
    public final ValidationResponseState signature;
    public final double elapsed;

    public ValidationResponse(ValidationResponseState primary, ValidationResponseState signature, double elapsed) {
        this.primary = primary;
        this.signature = signature;
        this.elapsed = elapsed;
    }
}
