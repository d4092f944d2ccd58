/*
 * Wraps JCA calls with the algorithm names from HashType. Each call creates a fresh Signature, Mac
 * or MessageDigest, so an instance holds no state between calls. With SHA256, hmac and hash return
 * 64 hex characters; hash first encodes its string as UTF-8, while hmac and rsaVerify take raw
 * bytes.
 */
package com.intuit.config.signing;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * RSA verification, HMAC and hashing; HMACs and hashes are lower-case hex.
 */
public class Signer {

    public boolean rsaVerify(byte[] data, byte[] signature, RSAPublicKey key, HashType hashType) throws Exception {
        Signature verifier = Signature.getInstance(hashType.rsaAlgorithm);
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    public String hmac(byte[] data, byte[] key, HashType hashType) throws Exception {
        Mac mac = Mac.getInstance(hashType.hmacAlgorithm);
        mac.init(new SecretKeySpec(key, hashType.hmacAlgorithm));
        return Hex.encodeHexString(mac.doFinal(data));
    }

    public String hash(String data, HashType hashType) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(hashType.digestAlgorithm);
        return Hex.encodeHexString(digest.digest(data.getBytes(Charset.forName("UTF-8"))));
    }
}
