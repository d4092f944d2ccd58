package com.dorrotro.android.client.asm.authenticator.matcherparams;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;

import java.security.Signature;
import java.util.List;

/**
 * KeyStore MatcherOutParams
 * <p>
 * KS Matcher output parameters
 *
 */

public class KSMatcherOutParams extends ICryptoLayer.OutParams {
    /**
     * Substituted for m_RawUVI when the sendFakeUVI config flag is set, so the placeholder
     * replaces whatever value the superclass constructor stored.
     */
    public static final byte[] MANAGED_MATCHER_UVI = "fakeRawUVI".getBytes(Charsets.utf8Charset);

    public Signature m_Signature;

    /**
     * Creates the output params.
     *
     * @param context application context
     * @param result IMatcher result (specifies if authentication has succeeded or not)
     * @param userID matcher user ID
     * @param extensions matcher extensions
     * @param signature Signature object for authentication
     */
    public KSMatcherOutParams(Context context, IMatcher.RESULT result, byte[] userID, List<IMatcher.Extension> extensions, final Signature signature) {
        super(result, userID, extensions);
        // The signature is kept only on API 23 (M) and later; on older releases or with a null
        // argument m_Signature stays null.
        if (signature != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_Signature = signature;
        }

        // Optionally report a placeholder UVI instead of the real one
        if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.sendFakeUVI).getAsBoolean()) {
            m_RawUVI = MANAGED_MATCHER_UVI;
        }
    }

    /**
     * Set match result.
     *
     * @param result the result
     * @return these out params
     */
    public KSMatcherOutParams setResult(IMatcher.RESULT result) {
        // Setters mutate and return this instance so calls can be chained.
        m_MatchResult = result;
        return this;
    }

    /**
     * Set user id.
     *
     * @param UserID the user id
     * @return these out params
     */
    public KSMatcherOutParams setUserID(byte[] UserID) {
        m_UserID = UserID;
        return this;
    }

    /**
     * KSMatcherOutParamsBuilder
     */
    public static class KSMatcherOutParamsBuilder {

        public IMatcher.RESULT matchResult;
        public byte[] userID;
        public Signature mAuthSignature;

        /**
         * Set match result.
         *
         * @param result the result
         * @return the ks matcher out params builder
         */
        public KSMatcherOutParamsBuilder setMatchResult(IMatcher.RESULT result) {
            matchResult = result;
            return this;
        }

        public KSMatcherOutParamsBuilder setAuthSignature(final Signature authSignature) {
            mAuthSignature = authSignature;
            return this;
        }

        /**
         * Set user id.
         *
         * @param UserID the user id
         * @return the ks matcher out params builder
         */
        public KSMatcherOutParamsBuilder setUserID(byte[] UserID) {
            userID = UserID;
            return this;
        }

        /**
         * Create ks matcher out params.
         *
         * @param context application context
         * @return the ks matcher out params
         */
        public KSMatcherOutParams createKSMatcherOutParams(Context context) {
            // Extensions are always null here, and the user ID is null unless setUserID was
            // called.
            return new KSMatcherOutParams(context, matchResult, userID, null, mAuthSignature);
        }
    }
}
