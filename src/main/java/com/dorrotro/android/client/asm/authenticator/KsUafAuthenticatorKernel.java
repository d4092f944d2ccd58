/*
 * Sets up a keystore-backed UAF authenticator kernel from the label of its crypto layer and the
 * authenticator descriptor, and answers GetInfo requests itself. The constructor fills mAkUafInfo
 * from the descriptor and from the static mLabelParams table. processRequest serializes that
 * record for GetInfo and hands every other request to the parent kernel. checkDatabase tells
 * whether stored registrations can still be read by trying to unwrap the saved authenticator
 * config.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.util.Base64;

import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsUafAuthenticatorKernel extends KSAuthenticatorKernel {
    public final AkUafInfo mAkUafInfo = new AkUafInfo();
    public long mAKContextJni;

    public final static String AK_UAF_NATIVE_LIB = "akuaf";
    /**
     * Keyed by label name and read by the constructor with the label of mCryptoLayer. A label
     * without an entry makes the lookup return null, and the constructor then throws
     * NullPointerException.
     */
    public static final Map<String, LabelParams> mLabelParams = new HashMap<>();

    static {
        // label -> (key protection, authentication algorithm, public key encoding)
        mLabelParams.put("NNL_KS_UAF", new LabelParams((short) 6, (short) 1, (short) 256));

        // The SFT and SE entries repeat the algorithm and encoding values of the entry with the
        // same key type and differ only in key protection: 1 or 2 instead of 6.
        mLabelParams.put("NNL_KS_SFT_UAF", new LabelParams((short) 1, (short) 1, (short) 256));
        mLabelParams.put("NNL_KS_SFT_RSA_UAF", new LabelParams((short) 1, (short) 8, (short) 258));

        mLabelParams.put("NNL_KS_RSA_UAF", new LabelParams((short) 6, (short) 8, (short) 258));

        mLabelParams.put("NNL_KS_SE_UAF", new LabelParams((short) 2, (short) 1, (short) 256));
        mLabelParams.put("NNL_KS_SE_RSA_UAF", new LabelParams((short) 2, (short) 8, (short) 258));
    }

    private static class LabelParams {
        public final short mKeyProtection;
        public final short mAuthenticationAlgorithm;
        public final short mPubKeyAlgAndEncoding;

        public LabelParams(short keyProtection, short authenticationAlgorithm, short pubKeyAlgAndEncoding) {
            mKeyProtection = keyProtection;
            mAuthenticationAlgorithm = authenticationAlgorithm;
            mPubKeyAlgAndEncoding = pubKeyAlgAndEncoding;
        }
    }

    /**
     * GetInfo data for this authenticator, serialized by TLVCommandEncoder.prepareGetInfoResponse.
     * The final fields are the same for every label, and the constructor sets the others once.
     */
    public static class AkUafInfo {
        public String aaid;
        /**
         * Starts at 1 and is set to 0 only when the descriptor reports no transaction UI.
         */
        public short tcDisplay = 1;
        public final String assertionScheme = "UAFV1TLV";
        public final short attestationType = TLVCommandEncoder.ATTESTATION_BASIC_SURROGATE;
        public short authenticationAlgorithm;
        public short pubKeyAlgAndEncoding;
        public short keyProtection;
        public short matcherProtection;
        public long userVerification;
        public short authenticatorType = 0;
        public String tcDisplayContentType = "text/plain";
        public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics = null;
        public final byte maxKeyHandleNum = 16;
    }

    @Override
    public byte[] processRequest(byte[] request, Map<IAuthenticatorKernel.AKDataKeys, Object> additionalParams) throws AuthenticatorException {
        // GetInfo is answered from mAkUafInfo without calling the parent kernel, so its reply
        // depends only on what the constructor stored.
        if (TLVCommandEncoder.isGetInfo(request)) {
            return TLVCommandEncoder.prepareGetInfoResponse(mAkUafInfo);
        }
        return super.processRequest(request, additionalParams);
    }

    public KsUafAuthenticatorKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor) {
        super(cryptoLayer, AK_UAF_NATIVE_LIB);
        String currentLabel = mCryptoLayer.getLabel();

        // The AAID is looked up by the current label in the descriptor's per-label info.
        mAkUafInfo.aaid = descriptor.getAAIDInfo().get(currentLabel).aaid;
        mAkUafInfo.matcherProtection = descriptor.getMatcherProtection().getUafValue();
        mAkUafInfo.userVerification = UserVerification.getUafValue(descriptor.getUserVerification());

        LabelParams params = mLabelParams.get(currentLabel);
        mAkUafInfo.keyProtection = params.mKeyProtection;
        mAkUafInfo.authenticationAlgorithm = params.mAuthenticationAlgorithm;
        mAkUafInfo.pubKeyAlgAndEncoding = params.mPubKeyAlgAndEncoding;

        if (descriptor.getTransactionUIType().equals(IAuthenticatorDescriptor.TransactionUI.None)) {
            mAkUafInfo.tcDisplay = 0;
        }
    }

    @Override
    public EnumSet<IAuthenticatorKernel.AttachmentHint> getAttachmentHint() {
        return EnumSet.of(IAuthenticatorKernel.AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    public boolean checkDatabase(AuthenticatorDatabase database) {
        // With no registrations there is nothing to unwrap, so the check passes. Otherwise the
        // stored config is decoded as URL-safe Base64 with no padding or wrapping and must unwrap
        // to a non-null value. Exceptions from decoding or unwrapping are not caught here.
        return !database.hasRegistrations() || KsUafCryptoLayer.unwrapObjectStatic(Base64.decode(database.getAKConfig(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)) != null;
    }
}
