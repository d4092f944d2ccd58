package com.intuit.config.signing;

import java.security.interfaces.RSAPublicKey;

/**
 * One key to verify signatures with: an RSA public key (4.0.0) or a shared secret (2.0.0).
 */
public class SignatureMateriel {

    /**
     * Exactly one of publicKey and secretData is set, depending on the constructor; the other
     * stays null.
     */
    private RSAPublicKey publicKey;

    private byte[] secretData;

    public SignatureMateriel(RSAPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public SignatureMateriel(byte[] secretData) {
        this.secretData = secretData;
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] getSecretData() {
        return secretData;
    }
}
