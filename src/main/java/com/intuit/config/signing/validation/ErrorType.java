package com.intuit.config.signing.validation;

/**
 * Why a signed configuration could not be verified.
 */
public enum ErrorType {
    /**
     * None is also reported with ParsingFailed, where verification itself passed.
     */
    None,
    DataDownloadTLSError,
    DataDownloadError,
    SignatureDownloadTLSError,
    SignatureDownloadError,
    NoKeys,
    SignatureJSONConversionError,
    SignatureMismatch
}
