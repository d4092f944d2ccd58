/*
 * Describes the fingerprint authenticator to the ASM. The constructor registers six AAID entries
 * keyed by label, and the overrides report the selector, matcher, TEE matcher protection and UI
 * resources. Title, description, icon and matcher class each choose between a biometric-prompt
 * variant and a fingerprint variant by calling shouldUseBiometricPrompt. That method reads the
 * cached FingerprintUIConfig on every call.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.akselector.fps.FpAkSelector;
import com.dorrotro.android.client.asm.api.MatcherProtection;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricMatcher;
import com.dorrotro.android.client.asm.authui.fps.FpMatcher;
import com.dorrotro.android.client.asm.authui.fps.R;
import com.dorrotro.android.client.asm.json.FingerprintUIConfig;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Return authenticator information
 *
 */
public class FpAuthDescriptor extends IAuthenticatorDescriptor {

    /**
     * Kept so that the resource and matcher getters can pass it to shouldUseBiometricPrompt.
     */
    public final Context context;

    public FpAuthDescriptor(Context context) {
        this.context = context;

        AAIDInfo fpAuthInfo = new AAIDInfo();
        fpAuthInfo.aaid = "4e4e#4010";
        fpAuthInfo.label =  "NNL_KS_UAF";
        // Each entry is stored under its label, and the six labels used here are all different.
        mAAIDInfoList.put(fpAuthInfo.label, fpAuthInfo);

        AAIDInfo fpSFTAuthInfo = new AAIDInfo();
        fpSFTAuthInfo.aaid = "4e4e#4013";
        fpSFTAuthInfo.label =  "NNL_KS_SFT_UAF";
        mAAIDInfoList.put(fpSFTAuthInfo.label, fpSFTAuthInfo);

        AAIDInfo rsaAuthInfo = new AAIDInfo();
        rsaAuthInfo.aaid = "4e4e#4018";
        rsaAuthInfo.label =  "NNL_KS_RSA_UAF";
        mAAIDInfoList.put(rsaAuthInfo.label, rsaAuthInfo);

        AAIDInfo rsaSFTAuthInfo = new AAIDInfo();
        rsaSFTAuthInfo.aaid = "4e4e#40a1";
        rsaSFTAuthInfo.label =  "NNL_KS_SFT_RSA_UAF";
        mAAIDInfoList.put(rsaSFTAuthInfo.label, rsaSFTAuthInfo);

        AAIDInfo seAuthInfo = new AAIDInfo();
        seAuthInfo.aaid = "4e4e#4038";
        seAuthInfo.label =  "NNL_KS_SE_UAF";
        mAAIDInfoList.put(seAuthInfo.label, seAuthInfo);

        AAIDInfo rseAuthInfo = new AAIDInfo();
        rseAuthInfo.aaid = "4e4e#403a";
        rseAuthInfo.label =  "NNL_KS_SE_RSA_UAF";
        mAAIDInfoList.put(rseAuthInfo.label, rseAuthInfo);
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return FpAkSelector.class;
    }


    @Override
    public int getDescription() {
        // The choice is recomputed on each call from the same cached config and device data, so
        // title, description, icon and matcher class agree with one another.
        return shouldUseBiometricPrompt(context)
                ? R.string.nnl_asm_biometric_description
                : R.string.nnl_asm_native_fps_description;
    }

    @Override
    public int getIcon() {
        return shouldUseBiometricPrompt(context)
                ? R.drawable.nnl_asm_native_bm_launcher_icon
                : R.drawable.nnl_asm_native_fps_launcher_icon;
    }


    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        // BiometricMatcher is used only when shouldUseBiometricPrompt holds, and FpMatcher
        // otherwise.
        return shouldUseBiometricPrompt(context)
                ? BiometricMatcher.class
                : FpMatcher.class;
    }

    @Override
    public MatcherProtection getMatcherProtection() {
        return MatcherProtection.MATCHER_PROTECTION_TEE;
    }

    @Override
    public int getTitle()   {
        return shouldUseBiometricPrompt(context)
                ? R.string.nnl_asm_native_bm_title
                : R.string.nnl_asm_native_fps_title;
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        return EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT);
    }

    @Override
    public ArrayList<String> getExtensionProcessors() {
        // No extension processors for this authenticator.
        return null;
    }

    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }

    /**
     * True only when three things hold: the fingerprintUI config enables the biometric prompt, the
     * device is API 28 or later or reports the P codename, and the device list gives this device
     * no mode other than not_found. Example: useBiometricPrompt is true on an API 29 phone, and
     * that phone matches a listed device whose mode is "hide". The result is then false, so
     * FpMatcher and the fingerprint resources are used.
     */
    public final boolean shouldUseBiometricPrompt(Context context)
    {
        return FingerprintUIConfig.getConfig(context).useBiometricPrompt
                &&
                (
                        (
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P // codename check also covers Android P preview builds
                                ||
                        "P".equals(Build.VERSION.CODENAME)
                        )
                            &&
                        FingerprintUIConfig.getConfig(this.context).getModeForDeviceIfExists(context).equalsIgnoreCase(FingerprintUIConfig.Mode.not_found.name())
                )
        ;
    }
}
