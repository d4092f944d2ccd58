/*
 * Records which signature version and hash verified the data, along with the signature text; all
 * three fields are final and set only by the constructor.
 */
package com.intuit.config.signing.validation;

import com.intuit.config.signing.HashType;
import com.intuit.config.signing.SignatureType;

/**
 * The signature that verified the data.
 */
public class MatchedSignature {

    public final SignatureType signatureType;
    public final HashType hashType;
    public final String signature;

    public MatchedSignature(SignatureType signatureType, HashType hashType, String signature) {
        this.signatureType = signatureType;
        this.hashType = hashType;
        this.signature = signature;
    }
}
