/*
 * Turns ASM requests into UAF authenticator commands and runs them on the kernel. A Writer encodes
 * each command as TLV, and run sends it with a per-call EnumMap that carries extra data both ways.
 * decodeResponse then checks the response's outer tag and status, and the fields are copied into
 * AkAuthnrInfo or AKResponseParams. The class also computes the SHA-256 values the commands carry:
 * final challenge hash, KHAccessToken and transaction-confirmation token. Kernel errors, missing
 * responses and malformed TLV all become AsmException with an Outcome. The only state kept is the
 * kernel reference.
 */
package com.dorrotro.android.uaf.asmcore;

import android.util.Base64;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper.AuthenticatorMatcherType;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel.AKDataKeys;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase.RegistrationRecord;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.Tlv;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.Writer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.*;

/**
 * ASM side of the authenticator kernel: builds the UAF authenticator commands (TLV) from the
 * request parameters, runs them on the kernel and reads the responses back.
 */
public class AKProcessor {
    public static final String TAG = AKProcessor.class.getSimpleName();
    /**
     * URL-safe alphabet, no line breaks and no '=' padding. Every binary value this class returns
     * as a string is encoded with these flags.
     */
    public static final int URL_SAFE_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public final IAuthenticatorKernel kernel;

    public AKProcessor(IAuthenticatorKernel kernel) {
        this.kernel = kernel;
    }

    /**
     * Asks the kernel for its GetInfo data; the entry of the given AAID is used, else the first.
     */
    public AkAuthnrInfo getAKInfo(String aaid) {
        // GetInfo has no fields, so an empty Writer is wrapped in the command tag. No matcher data
        // is passed, so the map stays empty.
        byte[] response = run(new Writer().wrap(TAG_UAFV1_GETINFO_CMD), new EnumMap<AKDataKeys, Object>(AKDataKeys.class),
                TAG_UAFV1_GETINFO_CMD);
        List<Tlv> fields = decodeResponse(response, TAG_UAFV1_GETINFO_CMD_RESPONSE);
        // Unlike processAK, GetInfo throws on a non-success status instead of returning it.
        checkStatus(fields);
        AkAuthnrInfo result = null;
        // Each info value is a nested TLV. The first entry is kept as a fallback, and any later
        // entry whose AAID matches case-insensitively replaces it, so the last match wins.
        // Example: entries A, B, C where only B matches gives B; where none match it gives A. A
        // null aaid never matches, so the first entry is used.
        for (byte[] infoBytes : values(fields, TAG_AUTHENTICATOR_INFO)) {
            AkAuthnrInfo info = parseInfo(decode(infoBytes));
            if (result == null || info.generalInfo.aaid.equalsIgnoreCase(aaid)) {
                result = info;
            }
        }
        // Reached only when the response holds no info entry at all.
        if (result == null) {
            throw new AsmException(Outcome.FAILURE, "No authenticator info returned by the AK");
        }
        return result;
    }

    /**
     * Index, AAID, metadata and assertion scheme are read without a null check, so the kernel must
     * supply them. The content type, attestation types and extension ids may be absent.
     */
    public static AkAuthnrInfo parseInfo(List<Tlv> info) {
        AkAuthnrInfo result = new AkAuthnrInfo();
        AuthenticatorInfo g = result.generalInfo;
        // The index is one unsigned byte; the mask turns a byte of -1 into 255.
        g.authenticatorIndex = (short) (value(info, TAG_AUTHENTICATOR_INDEX)[0] & 0xff);
        g.aaid = new String(value(info, TAG_AAID), Charsets.utf8Charset);
        // Little-endian metadata in this order: type (2 bytes), key-handle limit (1), user
        // verification (4), key protection (2), matcher protection (2), tcDisplay (2), algorithm
        // (2). That makes 15 bytes; a shorter value makes ByteBuffer throw
        // BufferUnderflowException.
        ByteBuffer m = ByteBuffer.wrap(value(info, TAG_AUTHENTICATOR_METADATA)).order(ByteOrder.LITTLE_ENDIAN);
        short authenticatorType = m.getShort();
        m.get(); // maximum number of key handles
        // The mask keeps the 32-bit flags unsigned inside the long. For example, 0x80000000 read
        // as a negative int becomes 2147483648.
        g.userVerification = m.getInt() & 0xffffffffL;
        g.keyProtection = m.getShort();
        g.matcherProtection = m.getShort();
        g.tcDisplay = m.getShort();
        g.authenticationAlgorithm = m.getShort();
        // Three type bits are read: 0x0001 sets second-factor-only, 0x0002 sets roaming and 0x0020
        // sets expectAPPID. For example, type 0x0021 gives second-factor-only and expectAPPID, but
        // not roaming.
        g.isSecondFactorOnly = (authenticatorType & 0x0001) != 0;
        g.isRoamingAuthenticator = (authenticatorType & 0x0002) != 0;
        result.additionalInfo.expectAPPID = (authenticatorType & 0x0020) != 0;
        byte[] contentType = value(info, TAG_TC_DISPLAY_CONTENT_TYPE);
        g.tcDisplayContentType = contentType == null ? null : new String(contentType, Charsets.utf8Charset);
        g.assertionScheme = new String(value(info, TAG_ASSERTION_SCHEME), Charsets.utf8Charset);
        g.attestationTypes = new ArrayList<>();
        for (byte[] att : values(info, TAG_ATTESTATION_TYPE)) {
            g.attestationTypes.add(readShort(att));
        }
        g.supportedExtensionIDs = new ArrayList<>();
        for (byte[] ext : values(info, TAG_SUPPORTED_EXTENSION_ID)) {
            g.supportedExtensionIDs.add(new String(ext, Charsets.utf8Charset));
        }
        // The ASM version is always reported as 1.0, whatever the kernel returns.
        g.asmVersions = new ArrayList<>(Collections.singletonList(new Version((short) 1, (short) 0)));
        return result;
    }

    /**
     * The final challenge hash the authenticator signs: SHA-256 of the final challenge string.
     */
    public byte[] prepareFinalChallenge(String finalChallenge) {
        // A null challenge stays null instead of being hashed as an empty string.
        if (finalChallenge == null) {
            return null;
        }
        return sha256(finalChallenge.getBytes(Charsets.utf8Charset));
    }

    /**
     * KHAccessToken: SHA-256 of the AppID, and for bound authenticators also of the ASM token and
     * the caller ID, so only the same app through the same ASM can use the key.
     */
    public byte[] getKHAccessToken(String appID, byte[] callerHash, boolean roaming, byte[] asmToken, byte[] khSeed) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The hash input is joined in this order: AppID bytes (empty when null), then for
        // non-roaming only the ASM token and the caller hash, then the seed. Each part is skipped
        // when null. For example, with roaming true the result is SHA-256(appID || khSeed).
        // Registration and later commands must use the same inputs in the same order, since any
        // changed byte gives a different token.
        byte[] app = (appID == null ? "" : appID).getBytes(Charsets.utf8Charset);
        data.write(app, 0, app.length);
        if (!roaming) {
            if (asmToken != null) {
                data.write(asmToken, 0, asmToken.length);
            }
            if (callerHash != null) {
                data.write(callerHash, 0, callerHash.length);
            }
        }
        if (khSeed != null) {
            data.write(khSeed, 0, khSeed.length);
        }
        return sha256(data.toByteArray());
    }

    /**
     * The result is SHA-256(content || challenge), with the challenge optional. content must not
     * be null.
     */
    public byte[] prepareTCToken(byte[] content, byte[] challenge) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(content, 0, content.length);
        if (challenge != null) {
            data.write(challenge, 0, challenge.length);
        }
        return sha256(data.toByteArray());
    }

    public void postProcessAK() {
        // The boolean that postProcess returns is ignored.
        kernel.postProcess();
    }

    /**
     * Runs one Register (0x3402), Sign (0x3403) or Deregister (0x3404) command.
     */
    public AKResponseParams processAK(AKRequestParams p) {
        Writer w = new Writer();
        // The index and the optional AppID are written first for all three commands.
        w.putByte(TAG_AUTHENTICATOR_INDEX, p.authenticatorIndex);
        w.putOptional(TAG_APPID, p.appID);
        short responseTag;
        switch (p.cmd) {
            case TAG_UAFV1_REGISTER_CMD:
                w.putOptional(TAG_FINAL_CHALLENGE_HASH, p.finalChallenge)
                        .putOptional(TAG_USERNAME, p.userName)
                        .putShort(TAG_ATTESTATION_TYPE, p.attestationType)
                        .putOptional(TAG_KEYHANDLE_ACCESS_TOKEN, p.khAccessToken)
                        .putOptional(TAG_USERVERIFY_TOKEN, p.userVerifyToken)
                        .putOptional(TAG_AK_CONFIG, p.additionalAKArgument);
                responseTag = TAG_UAFV1_REGISTER_CMD_RESPONSE;
                break;
            case TAG_UAFV1_SIGN_CMD:
                w.putOptional(TAG_FINAL_CHALLENGE_HASH, p.finalChallenge)
                        .putOptional(TAG_TRANSACTION_CONTENT, p.transaction)
                        .putOptional(TAG_TRANSACTION_CONFIRMATION_TOKEN, p.transactionConfirmationToken)
                        .putOptional(TAG_KEYHANDLE_ACCESS_TOKEN, p.khAccessToken)
                        .putOptional(TAG_USERVERIFY_TOKEN, p.userVerifyToken)
                        .putOptional(TAG_AK_CONFIG, p.additionalAKArgument);
                // Each key handle becomes its own TAG_KEYHANDLE field. The list defaults to empty
                // but is not null-checked here as it is for Deregister, so Sign needs a non-null
                // list.
                for (byte[] handle : p.keyHandles) {
                    w.put(TAG_KEYHANDLE, handle);
                }
                responseTag = TAG_UAFV1_SIGN_CMD_RESPONSE;
                break;
            case TAG_UAFV1_DEREGISTER_CMD:
                w.putOptional(TAG_KEYID, p.keyID)
                        .putOptional(TAG_KEYHANDLE_ACCESS_TOKEN, p.khAccessToken);
                if (p.keyHandles != null) {
                    for (byte[] handle : p.keyHandles) {
                        w.put(TAG_KEYHANDLE, handle);
                    }
                }
                responseTag = TAG_UAFV1_DEREGISTER_CMD_RESPONSE;
                break;
            default:
                // Any other command value fails here, before anything reaches the kernel.
                throw new AsmException(Outcome.FAILURE, "Unsupported AK command " + p.cmd);
        }

        // This map is the side channel to the kernel. MATCHER_IN_PARAMS is always put, even when
        // null, which EnumMap allows; the other keys are put only when set.
        Map<AKDataKeys, Object> data = new EnumMap<>(AKDataKeys.class);
        data.put(AKDataKeys.MATCHER_IN_PARAMS, p.matcherInParams);
        if (p.ksAttestationChallenge != null) {
            data.put(AKDataKeys.KSATTESTATIONCHALLENGE, p.ksAttestationChallenge);
        }
        if (p.authenticatorDescriptor != null) {
            data.put(AKDataKeys.AUTHENTICATOR_DESCRIPTOR, p.authenticatorDescriptor);
        }
        if (p.matcherType != null) {
            data.put(AKDataKeys.MATCHER_TYPE, p.matcherType);
        }
        if (p.extensions != null) {
            data.put(AKDataKeys.EXTENSIONS, p.extensions);
        }

        // The same map goes to the kernel and is read again below, because the kernel may put
        // KSATTESTATIONX509 into it.
        byte[] response = run(w.wrap(p.cmd), data, p.cmd);
        List<Tlv> fields = decodeResponse(response, responseTag);

        AKResponseParams result = new AKResponseParams();
        result.statusCode = readShort(value(fields, TAG_STATUS_CODE));
        // On a non-success status only statusCode is filled; assertion, X.509 and registration
        // stay null, and usernames stays empty.
        if (result.getOutcome() != Outcome.SUCCESS) {
            return result;
        }
        result.additionalAKInfoToBeStored = value(fields, TAG_AK_CONFIG);
        Object x509 = data.get(AKDataKeys.KSATTESTATIONX509);
        // The X.509 value is taken only when the kernel stored a byte array.
        if (x509 instanceof byte[]) {
            result.KSAttestationX509 = Base64.encodeToString((byte[]) x509, URL_SAFE_FLAGS);
        }
        byte[] assertion = value(fields, TAG_AUTHENTICATOR_ASSERTION);
        if (assertion != null) {
            result.assertion = Base64.encodeToString(assertion, URL_SAFE_FLAGS);
        }
        // For Register, the assertion is a nested TLV. Its first element's children hold the KRD,
        // whose KEYID gives the key ID. The key handle comes from the response's own fields. Both
        // are base64url-encoded into the record to be stored.
        if (p.cmd == TAG_UAFV1_REGISTER_CMD && assertion != null) {
            RegistrationRecord record = new RegistrationRecord();
            List<Tlv> krd = find(decode(assertion).get(0).children(), TAG_UAFV1_KRD).children();
            record.keyID = Base64.encodeToString(value(krd, TAG_KEYID), URL_SAFE_FLAGS);
            record.keyHandle = Base64.encodeToString(value(fields, TAG_KEYHANDLE), URL_SAFE_FLAGS);
            result.regToBeStored = record;
        }
        // Each pair value is a nested TLV holding one username and its key handle.
        for (byte[] pair : values(fields, TAG_USERNAME_AND_KEYHANDLE)) {
            List<Tlv> entry = decode(pair);
            result.usernames.add(new AuthenticatorCore.Username(
                    new String(value(entry, TAG_USERNAME), Charsets.utf8Charset),
                    Base64.encodeToString(value(entry, TAG_KEYHANDLE), URL_SAFE_FLAGS), 0));
        }
        return result;
    }

    /**
     * The request is logged before the call. The response is logged only after the null check, so
     * a failed call leaves just the request in the log.
     */
    public final byte[] run(byte[] command, Map<AKDataKeys, Object> data, short cmd) {
        String logId = ConformanceTest.logAuthnrRequest(cmd, command);
        byte[] response;
        try {
            response = kernel.processRequest(command, data);
        } catch (AuthenticatorException e) {
            // A disconnect keeps its own outcome so callers can tell it apart; every other kernel
            // status becomes FAILURE.
            if (e.getStatusCode() == AuthenticatorException.StatusCode.AUTHENTICATOR_DISCONNECTED) {
                throw new AsmException(Outcome.AUTHENTICATOR_DISCONNECTED, e);
            }
            throw new AsmException(Outcome.FAILURE, e);
        }
        if (response == null) {
            throw new AsmException(Outcome.FAILURE, "No response from the AK");
        }
        ConformanceTest.logResponse(logId, response);
        return response;
    }

    /**
     * The response must be exactly one top-level TLV with the tag that answers the command sent.
     * For example, a sign response to a register command is rejected. The status field must also
     * be present, so later readShort calls on it have a value. Decoding errors thrown as
     * IllegalArgumentException become FAILURE.
     */
    public static List<Tlv> decodeResponse(byte[] response, short expectedTag) {
        try {
            List<Tlv> top = decode(response);
            if (top.size() != 1 || top.get(0).tag != expectedTag) {
                throw new AsmException(Outcome.FAILURE, "Unexpected AK response");
            }
            List<Tlv> fields = top.get(0).children();
            if (value(fields, TAG_STATUS_CODE) == null) {
                throw new AsmException(Outcome.FAILURE, "AK response without status");
            }
            return fields;
        } catch (IllegalArgumentException e) {
            throw new AsmException(Outcome.FAILURE, "Malformed AK response", e);
        }
    }

    public static void checkStatus(List<Tlv> fields) {
        Outcome outcome = Outcome.fromUafCmdStatusCode(readShort(value(fields, TAG_STATUS_CODE)));
        if (outcome != Outcome.SUCCESS) {
            throw new AsmException(outcome);
        }
    }

    /**
     * SHA-256 is a required algorithm on every Java platform, so the catch only wraps the checked
     * exception.
     */
    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parameters of one AK command; the setters can be chained.
     */
    public static class AKRequestParams {
        /**
         * Must be one of the Register, Sign or Deregister tags for processAK; other values are
         * rejected.
         */
        public short cmd;
        public byte[] appID;
        public byte[] khAccessToken;
        public byte[] transaction;
        public byte[] transactionConfirmationToken;
        public byte[] userVerifyToken;
        public byte[] additionalAKArgument;
        public byte[] finalChallenge;
        public byte[] ksAttestationChallenge;
        public byte[] userName;
        public byte[] keyID;
        public byte authenticatorIndex;
        public short attestationType;
        public IMatcher.MatcherInParams matcherInParams;
        public IAuthenticatorDescriptor authenticatorDescriptor;
        public List<IMatcher.Extension> extensions;
        public AuthenticatorMatcherType matcherType;
        /**
         * Starts as an empty list, so a Sign without handles writes no TAG_KEYHANDLE.
         */
        public List<byte[]> keyHandles = new ArrayList<>();

        public AKRequestParams setCmd(short cmd) { this.cmd = cmd; return this; }
        public AKRequestParams setAppID(byte[] appID) { this.appID = appID; return this; }
        public AKRequestParams setKHAccessToken(byte[] token) { this.khAccessToken = token; return this; }
        public AKRequestParams setTransaction(byte[] transaction) { this.transaction = transaction; return this; }
        public AKRequestParams setTransactionConfirmationToken(byte[] token) { this.transactionConfirmationToken = token; return this; }
        public AKRequestParams setUserVerifyToken(byte[] token) { this.userVerifyToken = token; return this; }
        public AKRequestParams setAdditionalAKArgument(byte[] argument) { this.additionalAKArgument = argument; return this; }
        public AKRequestParams setFinalChallenge(byte[] finalChallenge) { this.finalChallenge = finalChallenge; return this; }
        public AKRequestParams setKSAttestationChallenge(byte[] challenge) { this.ksAttestationChallenge = challenge; return this; }
        public AKRequestParams setUserName(byte[] userName) { this.userName = userName; return this; }
        public AKRequestParams setKeyID(byte[] keyID) { this.keyID = keyID; return this; }
        public AKRequestParams setAuthenticatorIndex(byte index) { this.authenticatorIndex = index; return this; }
        public AKRequestParams setAttestationType(short type) { this.attestationType = type; return this; }
        public AKRequestParams setMatcherInParams(IMatcher.MatcherInParams params) { this.matcherInParams = params; return this; }
        public AKRequestParams setAuthenticatorDescriptor(IAuthenticatorDescriptor descriptor) { this.authenticatorDescriptor = descriptor; return this; }
        public AKRequestParams setExtensions(List<IMatcher.Extension> extensions) { this.extensions = extensions; return this; }
        public AKRequestParams setMatcherType(AuthenticatorMatcherType type) { this.matcherType = type; return this; }
        public AKRequestParams setKeyHandles(List<byte[]> keyHandles) { this.keyHandles = keyHandles; return this; }
    }

    /**
     * Result of one AK command.
     */
    public static class AKResponseParams {
        /**
         * Defaults to the FAILURE code, so a result that was never filled reads as a failure.
         */
        public short statusCode = Outcome.FAILURE.getUafCmdStatusCode();
        public String assertion;
        public final List<AuthenticatorCore.Username> usernames = new ArrayList<>();
        public String KSAttestationX509;
        public byte[] additionalAKInfoToBeStored;
        public RegistrationRecord regToBeStored;

        public Outcome getOutcome() {
            return Outcome.fromUafCmdStatusCode(statusCode);
        }
    }

    /**
     * GetInfo data of one authenticator: the UAF AuthenticatorInfo plus what only the ASM needs.
     */
    public static class AkAuthnrInfo {
        /**
         * Created up front so parseInfo can write into it directly.
         */
        public AuthenticatorInfo generalInfo = new AuthenticatorInfo();
        public AdditionalInfo additionalInfo = new AdditionalInfo();
    }

    public static class AdditionalInfo {
        /**
         * Taken from bit 0x0020 of the authenticator type in parseInfo.
         */
        public boolean expectAPPID;
    }
}
