/*
 * Executes UAF authenticator commands over a crypto layer. processRequest decodes exactly one TLV
 * command and dispatches it by tag. Register and Sign first call ownInfo, which sends GetInfo back
 * through processRequest, so they depend on a subclass answering GetInfo with an authenticator
 * info block. Both read the counters from the AK config passed in the command, raise one of them,
 * and return a newly wrapped config with the assertion. Failures become status-only responses, and
 * once register has created a key, it removes that key on every failure.
 */
package com.dorrotro.android.client.asm.authenticator;

import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.core.AKDigestMethod;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.Tlv;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.Writer;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.*;

/**
 * UAF authenticator kernel over a crypto layer: Register, Sign and Deregister commands in UAF TLV.
 * Keys live in the crypto layer; a key handle is a wrapped TLV of the key handle access token, the
 * key ID, the username and the key alias. The sign and registration counters are kept in the
 * wrapped AK config that the ASM stores between calls. GetInfo is answered by the subclass.
 */
public abstract class KSAuthenticatorKernel implements IAuthenticatorKernel {
    public static final String TAG = KSAuthenticatorKernel.class.getSimpleName();
    /**
     * Written into the assertion info of both the registration data and the signed data.
     */
    public static final short AUTHENTICATOR_VERSION = 1;
    /**
     * Each registration draws a fresh key ID of this many random bytes.
     */
    public static final int KEY_ID_LENGTH = 32;

    protected final ICryptoLayer mCryptoLayer;
    public final String mNativeLib;
    /**
     * Supplies the random key IDs and the 8-byte nonce in each signed data block.
     */
    public final SecureRandom mRandom = new SecureRandom();

    /**
     * @param cryptoLayer key storage, signing, wrapping and user verification
     * @param nativeLib name of the native kernel this Java kernel replaces; kept for logging
     */
    public KSAuthenticatorKernel(ICryptoLayer cryptoLayer, String nativeLib) {
        mCryptoLayer = cryptoLayer;
        mNativeLib = nativeLib;
    }

    @Override
    public EnumSet<AttachmentHint> getAttachmentHint() {
        return EnumSet.of(AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    @Override
    public IAKDigestMethod getDigestMethod() {
        return new AKDigestMethod();
    }

    @Override
    public boolean requiresKeyHandleForDereg() {
        // Deregistration needs the handles because the key alias and key ID can be recovered only
        // by unwrapping a handle.
        return true;
    }

    @Override
    public boolean postProcess() {
        return true;
    }

    @Override
    public byte[] processRequest(byte[] request, Map<AKDataKeys, Object> additionalParams) throws AuthenticatorException {
        List<Tlv> top;
        try {
            // decode throws IllegalArgumentException on malformed input. That case, like zero or
            // several top-level TLVs, returns null instead of a status response.
            top = decode(request);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Malformed command", e);
            return null;
        }
        if (top.size() != 1) {
            return null;
        }
        Tlv cmd = top.get(0);
        List<Tlv> fields = cmd.children();
        switch (cmd.tag) {
            case TAG_UAFV1_REGISTER_CMD:
                return register(fields, additionalParams);
            case TAG_UAFV1_SIGN_CMD:
                return sign(fields, additionalParams);
            case TAG_UAFV1_DEREGISTER_CMD:
                return deregister(fields);
            case TAG_UAFV1_GETINFO_CMD:
                // The base kernel reports GetInfo as unsupported, so ownInfo works only in a
                // subclass that answers it.
                return prepareStatusResponse(TAG_UAFV1_GETINFO_CMD_RESPONSE, Outcome.CMD_NOT_SUPPORTED.getUafCmdStatusCode());
            default:
                Logger.e(TAG, String.format("Unknown command %04x", cmd.tag));
                return null;
        }
    }

    /**
     * AAID and authentication algorithm, as this kernel reports them in GetInfo.
     */
    public final Object[] ownInfo() throws AuthenticatorException {
        // Each call runs a full GetInfo with no additional params, once per Register or Sign
        // command.
        byte[] info = processRequest(new Writer().wrap(TAG_UAFV1_GETINFO_CMD), null);
        List<Tlv> fields = decode(info).get(0).children();
        List<Tlv> authnr = find(fields, TAG_AUTHENTICATOR_INFO).children();
        String aaid = new String(value(authnr, TAG_AAID), Charsets.utf8Charset);
        // The authentication algorithm is read as the short at byte offset 13 of the authenticator
        // metadata.
        ByteBuffer metadata = le(15).put(value(authnr, TAG_AUTHENTICATOR_METADATA));
        short alg = metadata.getShort(13);
        return new Object[]{aaid, alg};
    }

    /**
     * UAF public key encoding for an authentication algorithm: raw ECC for ECDSA, raw RSA for RSA.
     */
    public static short pubKeyEncoding(short alg) {
        // For example, alg 0x08 gives 0x102, while 0x01, or any value other than the four listed,
        // gives 0x100.
        return (alg == 0x03 || alg == 0x04 || alg == 0x08 || alg == 0x09) ? (short) 0x102 : (short) 0x100;
    }

    public final byte[] register(List<Tlv> fields, Map<AKDataKeys, Object> additionalParams) throws AuthenticatorException {
        Object[] info = ownInfo();
        String aaid = (String) info[0];
        short alg = (Short) info[1];
        byte[] fcHash = value(fields, TAG_FINAL_CHALLENGE_HASH);
        byte[] username = value(fields, TAG_USERNAME);
        byte[] attestationType = value(fields, TAG_ATTESTATION_TYPE);
        byte[] khAccessToken = value(fields, TAG_KEYHANDLE_ACCESS_TOKEN);
        // All four fields are required; a missing one yields PARAMS_INVALID before any key is
        // generated.
        if (fcHash == null || username == null || khAccessToken == null || attestationType == null) {
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, Outcome.PARAMS_INVALID);
        }
        // Only surrogate basic attestation is produced, so any other requested type also stops
        // here, before a key exists.
        if (readShort(attestationType) != ATTESTATION_BASIC_SURROGATE) {
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, Outcome.ATTESTATION_NOT_SUPPORTED);
        }
        // With no AK config in the command, both counters start at zero, so the first registration
        // reports registration counter 1.
        int[] counters = readCounters(value(fields, TAG_AK_CONFIG));

        byte[] keyRef = mCryptoLayer.generateKey(additionalParams);
        if (keyRef == null) {
            // No key was created, so nothing needs removing.
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, cryptoOutcome());
        }
        // The crypto layer returns the alias with a 2-byte length (counting a trailing zero).
        int aliasLength = (keyRef[0] & 0xff) | ((keyRef[1] & 0xff) << 8);
        // For example, length bytes 0x06 0x00 followed by five alias bytes and a zero give
        // aliasLength 6, and the copy takes bytes 2 to 6: the five alias bytes without the zero.
        byte[] alias = Arrays.copyOfRange(keyRef, 2, 2 + aliasLength - 1);

        // Verification runs against the new alias. From here on, every failure path removes that
        // key, so no key is left without a handle.
        ICryptoLayer.OutParams verified = mCryptoLayer.verifyUser(alias, true, additionalParams);
        if (verified == null) {
            // The outcome is captured before removeKey, so it reflects the verification step
            // whatever the removal does to the layer's status.
            Outcome failure = cryptoOutcome();
            mCryptoLayer.removeKey(alias);
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, failure);
        }
        byte[] publicKey = mCryptoLayer.exportPublicKey(alias);
        if (publicKey == null) {
            mCryptoLayer.removeKey(alias);
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, Outcome.FAILURE);
        }

        byte[] keyId = new byte[KEY_ID_LENGTH];
        mRandom.nextBytes(keyId);
        // The registration counter is raised before it goes into both the KRD and the returned AK
        // config. For example, a stored 4 becomes 5 in both.
        counters[1]++;
        byte[] krd = new Writer()
                .putString(TAG_AAID, aaid)
                .put(TAG_ASSERTION_INFO, le(7).putShort(AUTHENTICATOR_VERSION).put((byte) 0x01)
                        .putShort(alg).putShort(pubKeyEncoding(alg)).array())
                .put(TAG_FINAL_CHALLENGE_HASH, fcHash)
                .put(TAG_KEYID, keyId)
                .put(TAG_COUNTERS, le(8).putInt(counters[0]).putInt(counters[1]).array())
                .put(TAG_PUB_KEY, publicKey)
                .wrap(TAG_UAFV1_KRD);
        // Surrogate basic attestation: the new key signs its own registration data.
        byte[] signature = mCryptoLayer.signData(alias, krd, additionalParams, signatureOf(verified));
        // signData receives the Signature object from the verification when there is one. A null
        // result means signing failed, and the key is removed as with the other failures.
        if (signature == null) {
            Outcome failure = cryptoOutcome();
            mCryptoLayer.removeKey(alias);
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, failure);
        }
        // The KRD value is taken back out of the wrapped bytes, so the assertion carries exactly
        // the bytes that were signed.
        byte[] assertion = new Writer()
                .put(TAG_UAFV1_KRD, decode(krd).get(0).value)
                .put(TAG_ATTESTATION_BASIC_SURROGATE, new Writer().put(TAG_SIGNATURE, signature).toByteArray())
                .wrap(TAG_UAFV1_REG_ASSERTION);
        // The handle packs into one wrapped blob everything that sign and deregister need later.
        // Those commands unwrap it and accept it only when its access token matches theirs.
        byte[] keyHandle = mCryptoLayer.wrapObject(new Writer()
                .put(TAG_KEYHANDLE_ACCESS_TOKEN, khAccessToken)
                .put(TAG_KEYID, keyId)
                .put(TAG_USERNAME, username)
                .put(TAG_KEY_ALIAS, alias)
                .toByteArray());
        byte[] akConfig = writeCounters(counters);
        // A failure to wrap either the handle or the AK config undoes the registration by removing
        // the key.
        if (keyHandle == null || akConfig == null) {
            mCryptoLayer.removeKey(alias);
            return status(TAG_UAFV1_REGISTER_CMD_RESPONSE, Outcome.FAILURE);
        }
        // On success, the response carries the assertion, the handle for the ASM to store, and the
        // new AK config holding the raised registration counter.
        return new Writer()
                .putShort(TAG_STATUS_CODE, Outcome.SUCCESS.getUafCmdStatusCode())
                .put(TAG_AUTHENTICATOR_ASSERTION, assertion)
                .put(TAG_KEYHANDLE, keyHandle)
                .put(TAG_AK_CONFIG, akConfig)
                .wrap(TAG_UAFV1_REGISTER_CMD_RESPONSE);
    }

    public final byte[] sign(List<Tlv> fields, Map<AKDataKeys, Object> additionalParams) throws AuthenticatorException {
        Object[] info = ownInfo();
        String aaid = (String) info[0];
        short alg = (Short) info[1];
        byte[] fcHash = value(fields, TAG_FINAL_CHALLENGE_HASH);
        byte[] khAccessToken = value(fields, TAG_KEYHANDLE_ACCESS_TOKEN);
        byte[] transaction = value(fields, TAG_TRANSACTION_CONTENT);
        // The transaction is optional. Without one, the assertion info byte is 0x01 and the
        // transaction hash field is empty.
        if (fcHash == null || khAccessToken == null) {
            return status(TAG_UAFV1_SIGN_CMD_RESPONSE, Outcome.PARAMS_INVALID);
        }

        List<byte[]> handles = new ArrayList<>();
        List<List<Tlv>> contents = new ArrayList<>();
        // Handles that fail to unwrap, or that carry another access token, are skipped, and the
        // two lists grow together so that index i in each refers to the same key.
        for (byte[] handle : values(fields, TAG_KEYHANDLE)) {
            List<Tlv> content = openKeyHandle(handle, khAccessToken);
            if (content != null) {
                handles.add(handle);
                contents.add(content);
            }
        }
        if (contents.isEmpty()) {
            // None of the offered handles opens with this caller's access token.
            return status(TAG_UAFV1_SIGN_CMD_RESPONSE, Outcome.ACCESS_DENIED);
        }
        if (contents.size() > 1 && transaction == null) {
            // Several keys match: the ASM lets the user pick one and signs again with it.
            Writer w = new Writer().putShort(TAG_STATUS_CODE, Outcome.SUCCESS.getUafCmdStatusCode());
            // For example, two matching handles give two username-and-handle entries. No user
            // verification, signing or counter change takes place in this reply.
            for (int i = 0; i < contents.size(); i++) {
                w.put(TAG_USERNAME_AND_KEYHANDLE, new Writer()
                        .put(TAG_USERNAME, value(contents.get(i), TAG_USERNAME))
                        .put(TAG_KEYHANDLE, handles.get(i))
                        .toByteArray());
            }
            return w.wrap(TAG_UAFV1_SIGN_CMD_RESPONSE);
        }

        // When there is one match, or several matches together with a transaction, the first
        // matching handle is used.
        List<Tlv> content = contents.get(0);
        byte[] alias = value(content, TAG_KEY_ALIAS);
        ICryptoLayer.OutParams verified = mCryptoLayer.verifyUser(alias, false, additionalParams);
        if (verified == null) {
            return status(TAG_UAFV1_SIGN_CMD_RESPONSE, cryptoOutcome());
        }
        // Only the sign counter is raised; the registration counter passes through unchanged into
        // the new AK config.
        int[] counters = readCounters(value(fields, TAG_AK_CONFIG));
        counters[0]++;
        // Each signed data block gets a fresh 8-byte nonce, so two signatures over the same
        // challenge sign different bytes.
        byte[] nonce = new byte[8];
        mRandom.nextBytes(nonce);
        // Unlike the KRD, the signed data carries only the sign counter, as 4 bytes, and has no
        // public key.
        byte[] signedData = new Writer()
                .putString(TAG_AAID, aaid)
                .put(TAG_ASSERTION_INFO, le(5).putShort(AUTHENTICATOR_VERSION)
                        .put(transaction == null ? (byte) 0x01 : (byte) 0x02).putShort(alg).array())
                .put(TAG_AUTHENTICATOR_NONCE, nonce)
                .put(TAG_FINAL_CHALLENGE_HASH, fcHash)
                .put(TAG_TRANSACTION_CONTENT_HASH, transaction == null ? new byte[0] : sha256(transaction))
                .put(TAG_KEYID, value(content, TAG_KEYID))
                .put(TAG_COUNTERS, le(4).putInt(counters[0]).array())
                .wrap(TAG_UAFV1_SIGNED_DATA);
        byte[] signature = mCryptoLayer.signData(alias, signedData, additionalParams, signatureOf(verified));
        if (signature == null) {
            return status(TAG_UAFV1_SIGN_CMD_RESPONSE, cryptoOutcome());
        }
        // As in register, the assertion reuses the exact signed bytes, taken from the wrapped
        // block.
        byte[] assertion = new Writer()
                .put(TAG_UAFV1_SIGNED_DATA, decode(signedData).get(0).value)
                .put(TAG_SIGNATURE, signature)
                .wrap(TAG_UAFV1_AUTH_ASSERTION);
        // A null AK config is handed to putOptional here, while register turns the same case into
        // a failure.
        byte[] akConfig = writeCounters(counters);
        return new Writer()
                .putShort(TAG_STATUS_CODE, Outcome.SUCCESS.getUafCmdStatusCode())
                .put(TAG_AUTHENTICATOR_ASSERTION, assertion)
                .putOptional(TAG_AK_CONFIG, akConfig)
                .wrap(TAG_UAFV1_SIGN_CMD_RESPONSE);
    }

    /**
     * Removes the keys of the given handles that carry the access token and, when a key ID is
     * given, that key ID.
     */
    public final byte[] deregister(List<Tlv> fields) {
        byte[] keyId = value(fields, TAG_KEYID);
        byte[] khAccessToken = value(fields, TAG_KEYHANDLE_ACCESS_TOKEN);
        if (khAccessToken == null) {
            // The access token limits removal to keys whose handles were created with that token.
            return status(TAG_UAFV1_DEREGISTER_CMD_RESPONSE, Outcome.PARAMS_INVALID);
        }
        for (byte[] handle : values(fields, TAG_KEYHANDLE)) {
            List<Tlv> content = openKeyHandle(handle, khAccessToken);
            if (content == null) {
                continue;
            }
            // A missing or empty key ID removes the key of every handle that opens with the token,
            // so three such handles remove three keys. A given key ID removes only the key whose
            // ID matches it.
            if (keyId == null || keyId.length == 0 || Arrays.equals(keyId, value(content, TAG_KEYID))) {
                mCryptoLayer.removeKey(value(content, TAG_KEY_ALIAS));
            }
        }
        // Success is reported even when no handle opened or matched.
        return status(TAG_UAFV1_DEREGISTER_CMD_RESPONSE, Outcome.SUCCESS);
    }

    /**
     * Unwraps a key handle; null when it does not unwrap or belongs to another access token.
     */
    public final List<Tlv> openKeyHandle(byte[] handle, byte[] khAccessToken) {
        byte[] plain = mCryptoLayer.unwrapObject(handle);
        if (plain == null) {
            return null;
        }
        try {
            List<Tlv> content = decode(plain);
            // Arrays.equals is false when the unwrapped content has no access token, so such a
            // handle is rejected as well.
            if (!Arrays.equals(khAccessToken, value(content, TAG_KEYHANDLE_ACCESS_TOKEN))) {
                return null;
            }
            return content;
        } catch (IllegalArgumentException e) {
            // Unwrapped bytes that are not valid TLV are treated like a handle that belongs to
            // someone else.
            return null;
        }
    }

    /**
     * Sign and registration counters from the stored AK config; zero when there is none.
     */
    public final int[] readCounters(byte[] akConfig) {
        // Index 0 holds the sign counter and index 1 the registration counter, in the order they
        // are stored.
        int[] counters = new int[2];
        if (akConfig == null || akConfig.length == 0) {
            return counters;
        }
        byte[] plain = mCryptoLayer.unwrapObject(akConfig);
        if (plain != null) {
            byte[] c = value(decode(plain), TAG_COUNTERS);
            // A config that does not unwrap, or whose counters field is not exactly 8 bytes,
            // leaves both counters at zero.
            if (c != null && c.length == 8) {
                ByteBuffer b = le(8).put(c);
                counters[0] = b.getInt(0);
                counters[1] = b.getInt(4);
            }
        }
        return counters;
    }

    /**
     * Stores both counters as one 8-byte field in the layout readCounters expects, and returns
     * whatever the crypto layer's wrap gives, including null.
     */
    public final byte[] writeCounters(int[] counters) {
        return mCryptoLayer.wrapObject(new Writer()
                .put(TAG_COUNTERS, le(8).putInt(counters[0]).putInt(counters[1]).array())
                .toByteArray());
    }

    public static Signature signatureOf(ICryptoLayer.OutParams verified) {
        // Only a verification result of type KSMatcherOutParams carries a Signature; any other
        // result gives null.
        return verified instanceof KSMatcherOutParams ? ((KSMatcherOutParams) verified).m_Signature : null;
    }

    /**
     * The outcome behind the crypto layer's last status code.
     */
    public final Outcome cryptoOutcome() {
        if (mCryptoLayer instanceof KsUafCryptoLayer) {
            int code = ((KsUafCryptoLayer) mCryptoLayer).statusCode;
            // A status equal to FAILURE's code falls through to FAILURE, as does any crypto layer
            // of another type.
            if (code != Outcome.FAILURE.getCalErrorCode()) {
                for (Outcome outcome : Outcome.values()) {
                    // SUCCESS is skipped, so an error path never reports success. When several
                    // outcomes share a code, the first one in declaration order is returned.
                    if (outcome != Outcome.SUCCESS && outcome.getCalErrorCode() == code) {
                        return outcome;
                    }
                }
            }
        }
        return Outcome.FAILURE;
    }

    public static byte[] status(short responseTag, Outcome outcome) {
        // Builds a response that holds only the status code, under the given response tag.
        return prepareStatusResponse(responseTag, outcome.getUafCmdStatusCode());
    }

    public static byte[] sha256(byte[] data) {
        try {
            // Every Java platform is required to provide SHA-256, so the catch only rethrows
            // unexpected errors as unchecked exceptions.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
