/*
 * Runs a user verification through the platform BiometricPrompt and reports it as matcher output.
 * authenticate and register both check that the input carries a Signature, then call
 * performAuthentication. That method posts prompt creation to the main looper and blocks the
 * calling thread on a BiometricResult semaphore until BiometricAuthenticationCallback fills in the
 * outcome and releases it. The outcome and the authorized Signature go into a KSMatcherOutParams.
 * performAuthentication stores any decoded prompt extension in customPrompt before posting, and
 * resolvePrompt reads it while building the dialog, so the two share that field across threads.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;

import java.security.InvalidParameterException;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.Semaphore;

public class BiometricMatcher implements IMatcher {

    public static final String TAG = BiometricMatcher.class.getSimpleName();
    public final Context context;
    public String customPrompt = null;

    public BiometricMatcher(Context context, ProtocolType protocolType) {
        this.context = context;

    }

    @Override
    public void cancel() {

    }

    /**
     * Authenticates the user with a biometric prompt.
     *
     * @param matcherInputParams Matcher In Params, expected to be KSMatcherInParams
     * @return MatcherOutParams
     */
    @Override
    public MatcherOutParams authenticate(MatcherInParams matcherInputParams) {
        // The cast runs before checkParams, so any other params class fails with
        // ClassCastException. Unlike in register, neither that nor the InvalidParameterException
        // for a missing signature is caught here.
        KSMatcherInParams params = (KSMatcherInParams) matcherInputParams;
        checkParams(params);
        // Blocks until the prompt finishes. result.signature is null on every outcome except
        // SUCCESS.
        BiometricResult result = performAuthentication(matcherInputParams, false);
        return new KSMatcherOutParams.KSMatcherOutParamsBuilder().setAuthSignature(result.signature).setMatchResult(result.result).createKSMatcherOutParams(context);
    }

    @Override
    public boolean isUserIDValid(byte[] userID) {
        // Accepts any user ID, including null.
        return true;
    }

    /**
     * Returns the matcher specific params classes.
     *
     * @return the Matcher Params Class List
     */
    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(KSMatcherInParams.class, KSMatcherOutParams.class, MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    /**
     * Reports the user as enrolled.
     *
     * @return the enroll state
     */
    @Override
    public EnrollState isUserEnrolled() {
        // Always reports ENROLLED without asking the device. A device with no enrolled biometrics
        // shows up later as USER_NOT_ENROLLED from the prompt.
        return EnrollState.ENROLLED;
    }


    @Override
    public MatcherOutParams register(MatcherInParams matcherInputParams) {
        KSMatcherOutParams matcherParams = null;
        try {
            Logger.i(TAG, "Creating Protected Key");
            KSMatcherInParams params = (KSMatcherInParams) matcherInputParams;
            checkParams(params);
            BiometricResult result = performAuthentication(params, true);
            matcherParams = new KSMatcherOutParams.KSMatcherOutParamsBuilder().setAuthSignature(result.signature).setMatchResult(result.result).createKSMatcherOutParams(context);
        } catch (RuntimeException e) {
            Logger.e(TAG, "Key Generation failed", e);
        }
        return matcherParams;
    }

    private void checkParams(KSMatcherInParams params) {
        if (params == null || params.getSignatureObject() == null) {
            throw new InvalidParameterException("Invalid KeyMatcherInparams");
        }
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams inParams) {
        // Settings are not supported
        return new MatcherSettingsOutParams(IMatcher.RESULT.ERRORAUTH);

    }


    /**
     * Must be called off the main thread. The prompt is posted to the main looper and this thread
     * then waits on the semaphore, so calling it from the main thread would keep the posted work
     * from ever running. isRegistration only picks the default prompt text.
     */
    public final BiometricResult performAuthentication(MatcherInParams matcherInputParams, final boolean isRegistration) {

        KSMatcherInParams params = (KSMatcherInParams) matcherInputParams;

        Signature signature = params.getSignatureObject();
        // Repeats the checkParams test because this public method can also be called directly.
        if (signature == null) {
            throw new IllegalArgumentException("Signature cannot be null");
        }
        final BiometricResult biometricResult = new BiometricResult();

        // Handle prompt extensions
        this.customPrompt = null;
        if (matcherInputParams.getExtensions() != null) {
            for (Extension extension : matcherInputParams.getExtensions()) {
                // The first dorrotro.prompt extension wins; data is unpadded URL-safe Base64 decoded
                // with the platform default charset. An earlier non-matching extension resets
                // customPrompt, and a null extension list leaves it null.
                if (extension.id.equals("dorrotro.prompt")) {
                    this.customPrompt = new String(Base64.decode(extension.data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                    break;
                } else {
                    this.customPrompt = null;
                }
            }
        }


        // The prompt is built and started on the main thread, while this method goes straight on
        // to the semaphore wait.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final BiometricAuthenticationCallback callback = new BiometricAuthenticationCallback(biometricResult);

                BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                        .setTitle(context.getString(R.string.nnl_asm_native_bm_title))
                        .setDescription(resolvePrompt(isRegistration, params.getTransText()))
                        .setNegativeButton(context.getString(R.string.nnl_asm_native_fps_cancel), context.getMainExecutor(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Routes the negative button through the error path, so it maps to
                                // CANCEL, clears the signature and releases the waiting caller.
                                callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Canceled by user");
                            }
                        });

                // setConfirmationRequired exists only from API 29, so on older releases the
                // options extension has no effect.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!isConfirmationRequired(matcherInputParams.getExtensions())) {
                        builder.setConfirmationRequired(false);
                    }
                }

                BiometricPrompt biometricPrompt = builder.build();
                // Binds the caller's Signature to the prompt, so a successful match returns it
                // through the CryptoObject.
                biometricPrompt.authenticate(
                        new BiometricPrompt.CryptoObject(signature),
                        callback.getCancellationSignal(),
                        context.getMainExecutor(),
                        callback);
            }
        });

        try {
            // The semaphore starts with no permits, so this waits for the first release from the
            // callback. An interrupt becomes an IllegalStateException.
            biometricResult.semaphore.acquire();
        } catch (Exception ex) {
            throw new IllegalStateException("Problem during wait", ex);
        }
        return biometricResult;
    }

    /**
     * Picks the first case that applies: a non-empty custom prompt, then the registration default,
     * then the transaction default when transText is non-null (even if empty), else the plain
     * authentication default. For example, customPrompt "", isRegistration false and transText ""
     * give the transaction default.
     */
    public final String resolvePrompt(boolean isRegistration, String transText) {
        return
                (customPrompt != null && !customPrompt.isEmpty()) ?
                        customPrompt :
                        (isRegistration) ?
                                context.getString(R.string.nnl_asm_reg_default_prompt) :
                                (transText != null) ?
                                        context.getString(R.string.nnl_asm_trans_default_prompt) :
                                        context.getString(R.string.nnl_asm_auth_default_prompt);
    }

    /**
     * Returns false only when the first biometric_options extension holds JSON with
     * confirmationRequired set to false; a missing key, null data or no extension gives true.
     * Non-object JSON gives true.
     */
    public final boolean isConfirmationRequired(List<Extension> extensions) {
        if (extensions != null && extensions.size() != 0) {

            for (Extension extension : extensions) {
                if (extension.id.equals("dorrotro.auth.biometric_options")) {
                    if (extension.data == null) {
                        return true;
                    }
                    // Decodes the bytes with the platform default charset.
                    String json = new String(extension.data);
                    // Malformed JSON makes the Gson parser throw instead of returning true.
                    JsonElement jelement = new JsonParser().parse(json);
                    if (!jelement.isJsonObject()) {
                        return true;
                    }
                    JsonObject jobject = jelement.getAsJsonObject();
                    // confirmationRequired defaults to true when it is not sent.
                    if (jobject.has("confirmationRequired") && (jobject.getAsJsonObject().get("confirmationRequired").getAsBoolean() == false || !jobject.has("confirmationRequired"))) {
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Shared between the waiting matcher thread and the main-thread callback. Writes made before
     * release are visible to the thread that acquires.
     */
    static class BiometricResult {
        /**
         * Stays ERRORAUTH unless a callback overwrites it.
         */
        public RESULT result = RESULT.ERRORAUTH;
        public Signature signature = null;
        public final Semaphore semaphore = new Semaphore(0, true);

        public BiometricResult() {
        }
    }


}
