package com.dorrotro.android.client.asm.authenticator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * KeyStore key labels: each names the signing algorithm and whether the key lives in StrongBox.
 */
public enum KsLabel {
    NNL_KS_UAF(Alg.ECDSA_P256, false),
    NNL_KS_SFT_UAF(Alg.ECDSA_P256, false),
    NNL_KS_RSA_UAF(Alg.RSA_2048, false),
    NNL_KS_SFT_RSA_UAF(Alg.RSA_2048, false),
    NNL_KS_SE_UAF(Alg.ECDSA_P256, true),
    NNL_KS_SE_RSA_UAF(Alg.RSA_2048, true);

    /**
     * Signing algorithms: the UAF algorithm id, the raw signature size and the JCA names.
     */
    public enum Alg {
        ECDSA_P256((byte) 0x01, 64, "EC", "SHA256withECDSA"),
        RSA_2048((byte) 0x08, 256, "RSA", "SHA256withRSA");

        public final byte mCalId;
        public final int mSignatureSize;
        public final String mKeyAlgorithm;
        public final String mSignatureAlgorithm;

        Alg(byte calId, int signatureSize, String keyAlgorithm, String signatureAlgorithm) {
            mCalId = calId;
            mSignatureSize = signatureSize;
            mKeyAlgorithm = keyAlgorithm;
            mSignatureAlgorithm = signatureAlgorithm;
        }

        public byte getCalId() {
            return mCalId;
        }

        public int getSignatureSize() {
            return mSignatureSize;
        }
    }

    public final Alg mAlg;
    public final boolean mStrongBox;

    KsLabel(Alg alg, boolean strongBox) {
        mAlg = alg;
        mStrongBox = strongBox;
    }

    public static KsLabel byName(String name) {
        return valueOf(name);
    }

    public Alg getAlg() {
        return mAlg;
    }

    /**
     * KeyStore keys need API 23; StrongBox labels also need the StrongBox feature (API 28).
     */
    public boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (mStrongBox) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        }
        return true;
    }
}
