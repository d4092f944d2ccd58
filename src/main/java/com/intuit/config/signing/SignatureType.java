package com.intuit.config.signing;

/**
 * Signature versions: 4.0.0 RSA, 2.0.0 HMAC with a shared secret, 1.0.0 plain hash.
 */
public enum SignatureType {
    /**
     * Each version needs a different key kind: 4.0.0 uses publicKeys, 2.0.0 uses secrets, 1.0.0
     * none.
     */
    V_4_0_0,
    V_2_0_0,
    V_1_0_0
}
