/*
 * Sorts key strings into two lists, RSA public keys and HMAC secrets, which callers read through
 * secrets() and publicKeys(). isEmpty is true only when both lists are empty. The constructor goes
 * through the keys once, skips null and empty entries, and lets any parse exception escape; setUp
 * reports it as "Invalid signature key".
 */
package com.intuit.config.signing;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

/**
 * The keys signatures are checked against. A secret given as a PEM "PUBLIC KEY" block is an RSA
 * public key; any other secret is an HMAC secret.
 */
public class SignatureMaterielList {

    private static final String PEM_BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_END = "-----END PUBLIC KEY-----";

    private final ArrayList<SignatureMateriel> secrets = new ArrayList<>();

    private final ArrayList<SignatureMateriel> publicKeys = new ArrayList<>();

    public SignatureMaterielList() {
    }

    public SignatureMaterielList(String[] keys) throws Exception {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            // The string is trimmed only for this test, so leading whitespace before the PEM
            // header is accepted.
            if (key.trim().startsWith(PEM_BEGIN)) {
                // Removing the armour and all whitespace makes line breaks inside the block
                // irrelevant. The Base64 body must decode to an X.509 key, or generatePublic
                // throws, and a key that is not RSA fails the cast.
                String base64 = key.replace(PEM_BEGIN, "").replace(PEM_END, "").replaceAll("\\s", "");
                X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decodeBase64(base64));
                publicKeys.add(new SignatureMateriel((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec)));
            } else {
                // The secret is the UTF-8 bytes of the string exactly as given, without trimming.
                secrets.add(new SignatureMateriel(key.getBytes(Charset.forName("UTF-8"))));
            }
        }
    }

    public boolean isEmpty() {
        return secrets.isEmpty() && publicKeys.isEmpty();
    }

    public ArrayList<SignatureMateriel> secrets() {
        return secrets;
    }

    public ArrayList<SignatureMateriel> publicKeys() {
        return publicKeys;
    }
}
