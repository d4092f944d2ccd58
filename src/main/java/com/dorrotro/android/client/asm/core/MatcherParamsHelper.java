package com.dorrotro.android.client.asm.core;

import android.app.Activity;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;

/**
 * Decides how a matcher is driven and builds its parameters.
 */
public class MatcherParamsHelper {

    /**
     * AKMANAGED: the authenticator kernel runs the matcher itself. UVT: the matcher returns a user
     * verification token for the kernel. DEFAULT: the ASM runs the matcher before the kernel.
     */
    public enum AuthenticatorMatcherType {
        MATCHER_TYPE_AKMANAGED,
        MATCHER_TYPE_UVT,
        MATCHER_TYPE_DEFAULT
    }

    public static AuthenticatorMatcherType getMatcherType(boolean akManaged, boolean roaming, IMatcher matcher) {
        if (akManaged) {
            return AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED;
        }
        Class<?> out = matcher.getMatcherDefinedParamsClassList().getMatcherOutParamsClass();
        if (UVTMatcherOutParams.class.isAssignableFrom(out)) {
            return AuthenticatorMatcherType.MATCHER_TYPE_UVT;
        }
        return AuthenticatorMatcherType.MATCHER_TYPE_DEFAULT;
    }

    public static IMatcher.MatcherInParams createMatcherInParams(AuthenticatorMatcherType type, GetInfoParams params,
                                                                 byte[] finalChallenge,
                                                                 IMatcher.IAntiHammeringCallback antiHammeringCallback,
                                                                 String aaid, Activity activity, boolean hasRegistrations) {
        IMatcher.MatcherInParams in = type == AuthenticatorMatcherType.MATCHER_TYPE_UVT
                ? new UVTMatcherInParams() : new IMatcher.MatcherInParams();
        in.m_customUI = params.getCustomUIJson();
        in.m_transText = params.getTransText();
        in.FinalChallenge = finalChallenge;
        in.m_antihammeringCallback = antiHammeringCallback;
        in.m_AAID = aaid;
        in.mHasRegistrations = hasRegistrations;
        in.mCallerActivity = activity;
        return in;
    }

    /**
     * Settings input of the matcher's own class when it has the (callback, AAID) constructor.
     */
    public static IMatcher.MatcherSettingsInParams createMatcherManageInParams(IMatcher matcher,
                                                                               IMatcher.IAntiHammeringCallback antiHammeringCallback,
                                                                               String aaid) {
        Class<? extends IMatcher.MatcherSettingsInParams> cls =
                matcher.getMatcherDefinedParamsClassList().getMatcherManageInParamsClass();
        if (cls != null && cls != IMatcher.MatcherSettingsInParams.class) {
            try {
                return cls.getConstructor(IMatcher.IAntiHammeringCallback.class, String.class)
                        .newInstance(antiHammeringCallback, aaid);
            } catch (Exception ignore) {
                // falls back to the common settings input
            }
        }
        return new IMatcher.MatcherSettingsInParams(antiHammeringCallback, aaid);
    }
}
