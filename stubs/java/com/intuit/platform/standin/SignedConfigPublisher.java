// Stand-in (platform part) for the signed config service: publishes a config document and its signature
// file on a PlatformStandInServer, signed with the keys it is given (an RSA private key for 4.0.0, a
// shared secret for 2.0.0, the plain SHA-256 for 1.0.0). Paths follow com.intuit.config.signing.Configuration:
// {branch/}{appId}/{profile}.json and {profile}.json.sig.
package com.intuit.platform.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignedConfigPublisher {

    private final PlatformStandInServer server;
    private final String basePath;

    /** basePath: "/" + (branch empty ? "" : branch + "/") + appId + "/". */
    public SignedConfigPublisher(PlatformStandInServer server, String basePath) {
        this.server = server;
        this.basePath = basePath;
    }

    /** Host to give the client (Configuration's "intuit.config.host" property or ConfigContext.configHostName). */
    public String host() {
        return server.url("/");
    }

    /**
     * Publishes the profile's data and a signature file holding each signature a key was given for
     * (rsaKey or hmacSecret may be null; withSha256 adds the 1.0.0 hash).
     */
    public void publish(String profile, String json, PrivateKey rsaKey, String hmacSecret, boolean withSha256) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        Map<String, String> signatures = new LinkedHashMap<>();
        if (rsaKey != null) {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(rsaKey);
            signer.update(data);
            signatures.put("4.0.0", hex(signer.sign()));
        }
        if (hmacSecret != null) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signatures.put("2.0.0", hex(mac.doFinal(data)));
        }
        if (withSha256) {
            signatures.put("1.0.0", hex(MessageDigest.getInstance("SHA-256").digest(data)));
        }
        StringBuilder sig = new StringBuilder("{");
        for (Map.Entry<String, String> e : signatures.entrySet()) {
            if (sig.length() > 1) {
                sig.append(',');
            }
            sig.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
        }
        sig.append('}');
        server.put(basePath + profile + ".json", new PlatformStandInServer.Response(200, "application/json", data));
        server.put(basePath + profile + ".json.sig", PlatformStandInServer.Response.json(200, sig.toString()));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
