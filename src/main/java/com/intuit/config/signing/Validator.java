/*
 * Decides whether downloaded configuration data can be trusted by checking the outcome of two
 * fetches, the data and its signature, against a list of key material. process runs its checks in
 * a fixed order: transport and HTTP failures of the data, then those of the signature when
 * verification is on, then a missing data body, then the verification switch, then missing keys
 * and a missing signature body. Only when all of these pass does it call validateSignature. That
 * method parses the signature body as a JSON map from version string to signature and tries the
 * versions from newest to oldest. It writes status, error type and any matched signature onto the
 * same response object it returns.
 */
package com.intuit.config.signing;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intuit.config.signing.validation.ErrorType;
import com.intuit.config.signing.validation.MatchedSignature;
import com.intuit.config.signing.validation.Status;

import java.lang.reflect.Type;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class Validator {
    
    // These versions are in order of descending precedence
    protected static String[] VERSIONS_IN_ORDER = new String[] { "4.0.0", "2.0.0", "1.0.0" };

    /**
     * When false, process returns Unverified as soon as the data has downloaded, and never
     * inspects the signature fetch or the keys.
     */
    protected boolean verifySignature = true;

    protected SignatureMaterielList signatureMateriels = new SignatureMaterielList();

    public Validator(SignatureMaterielList signatureMateriels, boolean verifySignature) {
        this.signatureMateriels = signatureMateriels;
        this.verifySignature = verifySignature;
    }

    /**
     * Every early return sets both status and errorType. Data failures are checked first, so when
     * both fetches failed the response reports a data error rather than a signature error.
     */
    public ValidationResponse process(ValidationResponseState primary, ValidationResponseState signature, double elapsed) {
        
        ValidationResponse resp = new ValidationResponse(primary, signature, elapsed);
        
        // Some High Level Errors that are non recoverable
        if (primary.wasTLSError() || primary.httpStatusCode == -1) {
            resp.status = Status.Error;
            resp.errorType = primary.wasTLSError() ? ErrorType.DataDownloadTLSError : ErrorType.DataDownloadError;
            return resp;
        }
        
        if (primary.invalidHTTPStatusCode()) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.DataDownloadError;
            return resp;
        }
        
        // Ensure we have everything we need
        if (verifySignature) {
            if (signature.wasTLSError() || signature.httpStatusCode == -1) {
                resp.status = Status.Error;
                resp.errorType = signature.wasTLSError() ? ErrorType.SignatureDownloadTLSError : ErrorType.SignatureDownloadError;
                return resp;
            }
            if (signature.invalidHTTPStatusCode()) {
                resp.status = Status.Error;
                resp.errorType = ErrorType.SignatureDownloadError;
                return resp;
            }
        }
        
        // This runs after the HTTP checks, so a fetch with an accepted status but a null body
        // still reports DataDownloadError.
        if (primary.data == null) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.DataDownloadError;
            return resp;
        }

        if (verifySignature == false) {
            resp.status = Status.Unverified;
            resp.errorType = ErrorType.None;
            return resp;
        }
        
        // validateSignature checks again by key kind, because a non-empty list can still yield no
        // secrets and no public keys.
        if (signatureMateriels.isEmpty()) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.NoKeys;
            return resp;
        }
        
        if (signature.data == null) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.SignatureDownloadError;
            return resp;
        }
        
        validateSignature(resp);
        
        return resp;
        
    }

    /**
     * Mutates resp in place and returns that same object. It relies on process having already
     * confirmed that the signature data is non-null.
     */
    ValidationResponse validateSignature(ValidationResponse resp) {
        
        ValidationResponseState primary = resp.primary;
        ValidationResponseState signature = resp.signature;
        
        // Get Hash and Key Materiels
        ArrayList<SignatureMateriel> secrets = signatureMateriels.secrets();
        ArrayList<SignatureMateriel> publicKeys = signatureMateriels.publicKeys();
        
        // Ensure we have the Key Materiels
        if (publicKeys.isEmpty() && secrets.isEmpty()) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.NoKeys;
            return resp;
        }
        
        // Deserialize the signatures from JSON
        Gson gson = new Gson();
        Type mapType = new TypeToken<Map<String, String>>(){}.getType();
        // Gson returns null for empty input, so a blank body is caught by the null check below
        // rather than by the catch.
        String jsonSignatures = resp.signature.stringData.trim();
        Map<String, String> decodedSignatures = null;
        try {
            decodedSignatures = gson.fromJson(jsonSignatures, mapType);
        } catch (Exception e) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.SignatureJSONConversionError;
            return resp;
        }
        if (decodedSignatures == null) {
            resp.status = Status.Error;
            resp.errorType = ErrorType.SignatureJSONConversionError;
            return resp;
        }
        
        Signer signer = new Signer();
        
        for (int i = 0; i < VERSIONS_IN_ORDER.length; i++) {
            String version = VERSIONS_IN_ORDER[i];
            if (decodedSignatures.containsKey(version)) {
                String versionSignature = decodedSignatures.get(version);
                
                String messageSha256 = null;
                switch (version) {
                    case "4.0.0":
                        
                        for (SignatureMateriel sm : publicKeys) {
                            RSAPublicKey key = sm.getPublicKey();
                            try {
                                // A signature that is not valid hex throws here, and that
                                // exception is swallowed just like a failed key, so the loop moves
                                // on to the next public key.
                                boolean verified = signer.rsaVerify(resp.primary.data, Hex.decodeHex(versionSignature.toCharArray()), key, com.intuit.config.signing.HashType.SHA256);
                                if (verified) {
                                    resp.status = Status.Verified;
                                    resp.errorType = ErrorType.None;
                                    resp.matchedSignature = new MatchedSignature(SignatureType.V_4_0_0, com.intuit.config.signing.HashType.SHA256, versionSignature);
                                    return resp;
                                }
                            } catch (Exception e) {
                                // Swallow this exception and try the next key
                            }
                        }
                        
                        break;
                        
                    case "2.0.0":
                        
                        for (SignatureMateriel sm : secrets) {
                            String key;
                            try {
                                // The secret bytes are decoded as UTF-8 and then re-encoded. The
                                // HMAC string must equal the JSON value exactly, so its case and
                                // format must match what Signer.hmac produces.
                                key = new String(sm.getSecretData(), "UTF-8");
                                String calculatedSignature = signer.hmac(resp.primary.data, key.getBytes("UTF-8"), HashType.SHA256);
                                if (calculatedSignature.equals(versionSignature)) {
                                    resp.status = Status.Verified;
                                    resp.errorType = ErrorType.None;
                                    resp.matchedSignature = new MatchedSignature(SignatureType.V_2_0_0, HashType.SHA256, versionSignature);
                                    return resp;
                                }
                            } catch (Exception e) {
                                // Swallow this exception and try the next secret
                            }
                        }
                        
                        break;
                        
                    case "1.0.0":
                        
                        try {
                            // This is a plain SHA-256 of the text form, with no key involved, so a
                            // match yields Unverified rather than Verified.
                            messageSha256 = signer.hash(resp.primary.stringData, HashType.SHA256);
                            if (messageSha256.equals(versionSignature)) {
                                resp.status = Status.Unverified;
                                resp.errorType = ErrorType.None;
                                resp.matchedSignature = new MatchedSignature(SignatureType.V_1_0_0, HashType.SHA256, versionSignature);
                                return resp;
                            }
                        } catch (Exception e) {
                            // Swallow this exception and try the next version
                        }
                        break;
                }
                
            }
        }
        
        // Reached when no known version key is present or none of them matched. For example,
        // {"3.0.0":"ab"} skips every case and ends here as SignatureMismatch.
        resp.status = Status.Error;
        resp.errorType = ErrorType.SignatureMismatch;
        return resp;
        
    }
    
}
