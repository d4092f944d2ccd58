/*
 * Extension processor that works in two calls on the same instance. start takes the server's
 * request out of the list, runs the SafetyNet attestation and keeps the answer in pending; finish
 * later writes that answer back under the same extension id. So start must come before finish. The
 * pending field is the only state the two calls share.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.util.Base64;

import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * SafetyNet device attestation, sent when the server asks for it with the extension
 * "dorrotro.uaf.safetynet" (its data is the SafetyNet API key). The nonce is the SHA-256 of the
 * final challenge parameters when known. The answer carries the attestation JWS, or status 1 when
 * the attestation could not be made.
 */
public class SafetyNetHelper implements IExtensionProcessor {
    public static final String TAG = SafetyNetHelper.class.getSimpleName();
    public static final String EXT_ID = "dorrotro.uaf.safetynet";
    /**
     * When the limit runs out, Tasks.await throws and the catch turns it into status 1.
     */
    public static final long TIMEOUT_SECONDS = 30;

    public final Context context;
    /**
     * Null means there is nothing to send. start sets it and finish clears it.
     */
    public SafetyNetParams pending = null;

    public SafetyNetHelper(Context context) {
        this.context = context;
    }

    @Override
    public void start(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {
        IExtension request = list.getExtension(EXT_ID);
        if (request == null) {
            return;
        }
        // The request entry goes away here. finish adds an entry with the same id back, carrying
        // the answer instead of the API key.
        list.removeExtension(EXT_ID);
        SafetyNetParams params = new SafetyNetParams();
        try {
            // With no facet parameters, or no FC_PARAMS_KEY among them, a random nonce is used
            // instead. It has 32 bytes, the same length as a SHA-256 digest.
            String fcParams = facetParams != null ? facetParams.get(ExtProcParamKey.FC_PARAMS_KEY) : null;
            byte[] nonce;
            if (fcParams != null) {
                nonce = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(Charsets.utf8Charset));
            } else {
                nonce = new byte[32];
                new SecureRandom().nextBytes(nonce);
            }
            // Tasks.await blocks the calling thread, so start must run off the main thread. Called
            // on the main thread, it throws, and that ends as status 1.
            SafetyNetApi.AttestationResponse response = Tasks.await(
                    SafetyNet.getClient(context).attest(nonce, request.getData()), TIMEOUT_SECONDS, TimeUnit.SECONDS);
            params.jws = response.getJwsResult();
            params.nonce = Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // The nonce is encoded only on success. On failure, jws and nonce stay null, and Gson
            // leaves null fields out by default, so the answer is just {"status":1}.
            params.status = 0;
        } catch (Exception e) {
            Logger.e(TAG, "SafetyNet attestation failed", e);
            params.status = 1;
        }
        pending = params;
    }

    @Override
    public void finish(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {
        if (pending != null) {
            // failIfUnknown is false here.
            list.addExtension(EXT_ID, new Gson().toJson(pending), false);
            // Clearing it means a second finish without a new start adds nothing.
            pending = null;
        }
    }

    public static class SafetyNetParams {
        @Expose
        public int status;
        @Expose
        public String jws;
        @Expose
        public String nonce;
    }
}
