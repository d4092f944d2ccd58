/*
 * Gives each hash the JCA algorithm names that Signer looks up for digest, HMAC and RSA signature;
 * SHA256 is the only member.
 */
package com.intuit.config.signing;

/**
 * Hash algorithms of the signatures.
 */
public enum HashType {
    SHA256("SHA-256", "HmacSHA256", "SHA256withRSA");

    final String digestAlgorithm;
    final String hmacAlgorithm;
    final String rsaAlgorithm;

    HashType(String digestAlgorithm, String hmacAlgorithm, String rsaAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
        this.hmacAlgorithm = hmacAlgorithm;
        this.rsaAlgorithm = rsaAlgorithm;
    }
}
