/*
 * Performs UAF authenticator crypto on the Android KeyStore for one label and mode: it generates
 * key pairs, signs data, exports public keys, wraps and unwraps stored objects, and runs user
 * verification through a matcher. Key operations go through KSUtils, and the key handle is the
 * UTF-8 key ID that generateKey returns. The key and verification operations record their outcome
 * in statusCode instead of throwing, so after a null result the caller must read statusCode. In
 * fingerprint mode verifyUser builds a Signature for the key and passes it to the matcher. One
 * SecureRandom is shared by all instances and guarded by the class lock.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Map;

/**
 * This is a wrapper Android KeyStore access and signature command processing.
 */

public class KsUafCryptoLayer implements ICryptoLayer {

    public static final String TAG = KsUafCryptoLayer.class.getSimpleName();

    /**
     * Shared by every instance and created once by the first constructor. Creation, randGen and
     * randSeed all lock on KsUafCryptoLayer.class.
     */
    public static SecureRandom sr = null;
    public final IMatcher mMatcher;
    public final KsLabel mLabel;
    public final KSUtils.AkMode mAkMode;

    /**
     * Outcome code of the most recent operation. Each call overwrites it, so it is only meaningful
     * right after the call that set it.
     */
    public int statusCode = 0;

    public final Context mContext;

    public KsUafCryptoLayer(Context context, IMatcher matcher, KSUtils.AkMode authMode, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        mContext = context;
        mMatcher = matcher;
        mAkMode = authMode;
        mLabel = KsLabel.byName(aaidInfo.label);

        // The random source is set up before the label check, so it exists even when this
        // constructor then throws for an unsupported label.
        synchronized (KsUafCryptoLayer.class) {
            if (sr == null) {
                // getInstanceStrong is used from API 26 on. If no strong algorithm is available,
                // the default generator is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        sr = SecureRandom.getInstanceStrong();
                    } catch (NoSuchAlgorithmException e) {
                        Logger.e(TAG, "Error during getting the SecureRandom instance. The old mechanism will be used", e);
                        sr = new SecureRandom();
                    }
                } else {
                    sr = new SecureRandom();
                }
            }
        }

        if (!mLabel.isSupported(mContext)) {
            throw new IllegalArgumentException(String.format("Unsupported label %s", aaidInfo.label));
        }
    }

    @Override
    public byte[] generateKey(Map<IAuthenticatorKernel.AKDataKeys, Object> additionalParams) {
        if (mAkMode == KSUtils.AkMode.FP) {
            // On API 24 and 25 a fingerprint authentication is started and cancelled right away.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    // A SecurityException from the fingerprint call is only logged, and key
                    // generation goes on either way.
                    FingerprintManager fingerprintManager = mContext.getSystemService(FingerprintManager.class);
                    final CancellationSignal signal = new CancellationSignal();
                    fingerprintManager.authenticate(
                            null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                            }, null);
                    signal.cancel();
                } catch (SecurityException e) {
                    Logger.e(TAG, "mFingerprintManager.authenticate failed with an exception", e);
                }
            }
        }
        try {
            Logger.i(TAG, "Begin key generation");

            byte[] attestationChallenge = (byte[]) additionalParams.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE);
            String keyUUID = null;

            // Makes at most two attempts. A ProviderException whose message mentions attestation
            // clears the challenge and retries. StrongBox being unavailable, any other
            // ProviderException, or a null result from KSUtils reaches the break and leaves
            // keyUUID null.
            for (int i = 0; keyUUID == null && i < 2; i++) {
                try {
                    keyUUID = KSUtils.generateKeyStoreKeyPair(mContext, mLabel, mAkMode, attestationChallenge);
                } catch (ProviderException e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && e instanceof StrongBoxUnavailableException) {
                        Logger.w(TAG, "StrongBox KeyMaster is not available", e);
                    } else {
                        Logger.e(TAG, "Problem during key generation", e);
                        if (e.getMessage().contains("attestation")) {
                            Logger.e(TAG, "Do key generation without attestation");
                            attestationChallenge = null;
                            continue;
                        }
                    }
                }
                break;
            }
            // A null ID here means no attempt produced a key, which is reported as FAILURE.
            if (keyUUID == null) {
                Logger.e(TAG, "Key generation failed");
                statusCode = Outcome.FAILURE.getCalErrorCode();
                return null;
            }

            byte[] keyUUIDBytes = keyUUID.getBytes(Charsets.utf8Charset);
            // The layout is a two-byte little-endian length, then the ID bytes, then one trailing
            // byte left at zero that the length counts. For a 36-byte ID the array is 39 bytes
            // long and the length reads 37.
            ByteBuffer result = ByteBuffer.allocate(2 + keyUUIDBytes.length + 1);
            result.order(ByteOrder.LITTLE_ENDIAN);
            result.putShort((short) (keyUUIDBytes.length + 1));
            result.put(keyUUIDBytes);

            statusCode = Outcome.SUCCESS.getCalErrorCode();
            Logger.i(TAG, "End key generation");
            return result.array();
        } catch (AsmException e) {
            statusCode = e.error().getCalErrorCode();
        } catch (Exception e) {
            Logger.e(TAG, "Key generation failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
        }
        return null;
    }

    public byte getInfo() {
        Logger.i(TAG, String.format("Selected algorithm type is: %s", getLabel()));
        // Returns the CAL id byte of the algorithm for the label fixed at construction.
        return mLabel.getAlg().getCalId();
    }

    @Override
    public String getLabel() {
        return mLabel.name();
    }

    /**
     * Fills the caller's array in place and returns that same array.
     */
    public byte[] randGen(byte[] data){
        synchronized (KsUafCryptoLayer.class) {
            sr.nextBytes(data);
        }
        return data;
    }
    public void randSeed(byte[] seed){
        synchronized (KsUafCryptoLayer.class) {
            sr.setSeed(seed);
        }
    }

    @Override
    public void removeKey(byte[] keyHandle) {
        try {
            Logger.i(TAG, "Removing the key from the CryptoProvider store");
            // The handle is read back as the UTF-8 key ID from generateKey. On success the status
            // is set to plain 0, not an Outcome code.
            KSUtils.removeKey(new String(keyHandle, Charsets.utf8Charset));
            statusCode = 0;
        } catch (Exception e) {
            Logger.e(TAG, "Key removing failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
        }
    }

    @Override
    public byte[] signData(byte[] keyHandle, byte[] dataToSign, Map<IAuthenticatorKernel.AKDataKeys, Object> additionalParams, Signature signature) {

        // The status starts as SUCCESS, so both the early return for null data and a successful
        // signing leave it there.
        statusCode = Outcome.SUCCESS.getCalErrorCode();
        if (dataToSign == null) {
            // With no data, the method returns a zero-filled array of the algorithm's signature
            // size instead of signing, and no key handle is needed.
            return ByteBuffer.allocate(mLabel.getAlg().getSignatureSize()).array();
        }

        Logger.i(TAG, "Begin Sign command");

        if (keyHandle == null) {
            Logger.e(TAG, "No key handle for signing");
            statusCode = Outcome.FAILURE.getCalErrorCode();
            return null;
        }

        String keyUUID = new String(keyHandle, Charsets.utf8Charset);
        byte[] signedData = null;
        try {
            // A Signature passed in by the caller is used as it is; otherwise one is initialized
            // here for the key.
            if (signature == null) {
                signature = KSUtils.initSignature(mLabel, keyUUID);
            }
            signedData = KSUtils.signData(signature, mLabel, dataToSign);

            if(signedData == null) {
                Logger.e(TAG, "Data Signing call to KeyStoreCallback failed");
                statusCode = Outcome.FAILURE.getCalErrorCode();
                return null;
            }
        }
        catch(InvalidKeyException e)
        {
            Logger.w(TAG, "Signing has failed", e);
            statusCode = Outcome.CMD_NOT_SUPPORTED.getCalErrorCode();
            // KeyPermanentlyInvalidatedException exists only from API 23, so the SDK check guards
            // the instanceof. A permanently invalidated key reports KEY_DISAPPEARED_PERMANENTLY,
            // and any other invalid key reports CMD_NOT_SUPPORTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof KeyPermanentlyInvalidatedException) {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            }
            return null;
        }catch(IllegalArgumentException e) {
            Logger.e(TAG, "Data Signing call to KeyStoreCallback failed. Invalid KeyHandle");
            statusCode = Outcome.CMD_NOT_SUPPORTED.getCalErrorCode();
            return null;
        }
        catch (Exception e) {
            Logger.e(TAG, "Data Signing failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
            return null;
        }

        // The attestation chain is returned through the same additionalParams map. The caller must
        // pass a map that accepts put and read KSATTESTATIONX509 from it after the call.
        if (additionalParams.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE) != null){
            // For the generated key stores the chain
            byte[] x509 = KSUtils.getAttestationChain(keyUUID);
            additionalParams.put(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONX509, x509);
        }

        Logger.i(TAG, "Sign Command completed");

        return signedData;
    }

    public static byte[] wrapObjectStatic(byte[] object) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // below API 23 the object only gets a one-byte tag
            byte[] wrappedData = new byte[object.length + 1];
            // The object is copied one position to the right, so for example 10 bytes become 11,
            // with 0x81 at index 0.
            System.arraycopy(object, 0, wrappedData, 1, object.length);
            wrappedData[0] = (byte) 0x81;
            return wrappedData;
        } else {
            return KSUtils.wrapObject(object);
        }
    }

    @Override
    public byte[] wrapObject(byte[] object) {
        // Unlike the static form, this method logs failures and turns them into null.
        try {
            return wrapObjectStatic(object);
        } catch (Exception e) {
            Logger.e(TAG, "wrapObject failed", e);
            return null;
        }
    }

    @Override
    public int wrapGetLength(int unwrappedMessageLength) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return 1 + unwrappedMessageLength; // just add single byte for storing one element tag

        } else {
            // From API 23 on, the size is the IV plus the ciphertext plus the GCM tag plus one tag
            // byte. For example, 32 input bytes give 12 + (128 + 256) / 8 + 1 = 61.
            final int AES_GCM_IV_LENGTH_BYTES = 12;
            final int unwrappedKeyLengthBits = unwrappedMessageLength * 8;
            final int AES_GCM_TAG_LENGTH_BITS = 128;
            return AES_GCM_IV_LENGTH_BYTES + (AES_GCM_TAG_LENGTH_BITS + unwrappedKeyLengthBits) / 8 + 1; // added 1 for storing one element tag;
        }
    }

    public static byte[] unwrapObjectStatic(byte[] wrappedObject) {
        // The first byte selects the format, so an empty array throws here; the instance method
        // turns that into null.
        final byte wrapMethod = wrappedObject[0];

        if (wrapMethod == (byte)0x81) {
            return Arrays.copyOfRange(wrappedObject, 1, wrappedObject.length);
        } else if (wrapMethod == KSUtils.WRAP_TAG) {
            return KSUtils.unwrapObject(wrappedObject);
        } else {
            // Data with an unrecognized first byte is returned unchanged rather than rejected.
            return wrappedObject;
        }
    }

    @Override
    public byte[] unwrapObject(byte[] wrappedObject) {
        try {
            return unwrapObjectStatic(wrappedObject);
        } catch (Exception e) {
            Logger.e(TAG, "unwrapObject failed", e);
            return null;
        }
    }

    @Override
    public int unwrapGetLength(int wrappedMessageLength, byte wrapMethod) {
        // The wrap method is the first byte of the wrapped data and is matched against the same
        // two tags as unwrapObjectStatic.
        if (wrapMethod == (byte)0x81) {
            return wrappedMessageLength - 1;
        } else if (wrapMethod == KSUtils.WRAP_TAG) {
            final int AES_GCM_IV_LENGTH_BYTES = 12;

            return wrappedMessageLength - AES_GCM_IV_LENGTH_BYTES - 1;
        } else { // this happens also when `wrapMethod = 0x00`
            return wrappedMessageLength;
        }
    }

    @Override
    public byte[] exportPublicKey(byte[] keyHandle) {
        try {
            Logger.i(TAG, "Export public key");
            byte[] result;

            // The status is 0 on success, 1 when KSUtils returns no key, and the FAILURE code only
            // when an exception is thrown.
            statusCode = 0;
            result = KSUtils.exportPublicKey(keyHandle);
            if(result==null){
                statusCode = 1;
            }

            Logger.i(TAG, "Key export completed");
            return result;
        } catch (Exception e) {
            Logger.e(TAG, "Failed to retrieve public key for the given UUID", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
            return null;
        }
    }

    @Override
    public ICryptoLayer.OutParams verifyUser(byte[] keyHandle, boolean register, Map<IAuthenticatorKernel.AKDataKeys, Object> additionalParams) {
        Logger.i(TAG, "Begin verifyUser command");
        try {
            Signature signature = null;

            // Only fingerprint mode needs a key handle here, because it initializes a Signature
            // for that key. Other modes run the matcher with a null signature.
            if(mAkMode == KSUtils.AkMode.FP) {
                if (keyHandle == null) {
                    throw new AsmException(Outcome.PARAMS_INVALID, "No key handle for signing");
                }
                String keyUUID = new String(keyHandle, Charsets.utf8Charset);
                signature = KSUtils.initSignature(mLabel, keyUUID);
            }

            OutParams res = performMatcherOperation(signature, register, additionalParams);
            statusCode = Outcome.SUCCESS.getCalErrorCode();
            Logger.i(TAG, "End verifyUser command");
            return res;
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "verifyUser has failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof KeyPermanentlyInvalidatedException) {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            }
        } catch (AsmException e) {
            // A cancel by the user is logged at info level instead of as an error, but the
            // CANCELED code is still stored.
            if (e.error() == Outcome.CANCELED) {
                Logger.i(TAG, "verifyUser has been canceled");
            } else {
                Logger.e(TAG, "verifyUser has failed", e);
            }
            statusCode = e.error().getCalErrorCode();
        } catch (Exception e) {
            Logger.e(TAG, "verifyUser has failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
        }
        // Every failure returns null, and the reason is only in statusCode.
        return null;
    }

    public byte[] hashData(byte[] data) {
        // Returns an empty array instead of throwing when SHA-256 is not available.
        byte[] hashedData = new byte[0];

        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch(NoSuchAlgorithmException e)
        {
            Logger.i(TAG, "SHA-256 algorithm does not support");
            return hashedData;
        }

        md.update(data);
        hashedData = md.digest();
        return hashedData;
    }

    /**
     * Checks its inputs in a fixed order (map, matcher, matcher params) and throws AsmException
     * with FAILURE on the first problem. verifyUser turns that into its status code.
     */
    private OutParams performMatcherOperation(Signature signature, boolean register, Map<IAuthenticatorKernel.AKDataKeys, Object> additionalParams) {
        IMatcher.MatcherInParams mip = null;

        if(additionalParams == null){
            throw new AsmException(Outcome.FAILURE, "Additional parameters for the request is null.");
        }

        if(mMatcher == null){
            throw new AsmException(Outcome.FAILURE, "Matcher object is null.");
        }

        try {
            mip = (IMatcher.MatcherInParams) additionalParams.get(IAuthenticatorKernel.AKDataKeys.MATCHER_IN_PARAMS);
            if(mip == null) {
                throw new AsmException(Outcome.FAILURE, "MatcherInParams is null.");
            }
        } catch (ClassCastException e) {
            throw new AsmException(Outcome.FAILURE, "MatcherInParams class is incorrect.", e);
        }

        if(mAkMode == KSUtils.AkMode.FP) {
            // In fingerprint mode the signature object is handed to the matcher along with the other parameters
            mip = new KSMatcherInParams()
                    .setCustomUI(mip.getCustomUI())
                    .setAntihammeringCallback(mip.getAntiHammeringCallback())
                    .setFinalChallenge(mip.getFinalChallenge())
                    .setTransText(mip.getTransText())
                    .setSignatureObject(signature)
                    .setCallerActivity(mip.getCallerActivity())
                    .setExtensions(mip.getExtensions());
        }

        // The flag chooses between register and authenticate. The matcher's result is cast to
        // OutParams, so a result of any other type throws ClassCastException.
        ICryptoLayer.OutParams mop = register ? (ICryptoLayer.OutParams)mMatcher.register(mip) : (ICryptoLayer.OutParams)mMatcher.authenticate(mip);

        // Any match result other than SUCCESS, including a cancel, becomes an AsmException that
        // carries that outcome.
        Outcome result = IMatcher.RESULT.fromResult(mop.getMatchResult());
        if(result != Outcome.SUCCESS){
            throw new AsmException(result);
        }

        return mop;
    }
}
