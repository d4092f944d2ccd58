package com.dorrotro.android.client.asm.authenticator.matcherparams;

import android.app.Activity;

import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.security.Signature;

/**
 * KeyStore MatcherInParams: the common matcher input plus the Signature the user verification
 * unlocks.
 */
public class KSMatcherInParams extends IMatcher.MatcherInParams {

    public Signature m_Signature;

    public KSMatcherInParams() {
    }

    public KSMatcherInParams setCustomUI(String customUI) {
        m_customUI = customUI;
        return this;
    }

    public KSMatcherInParams setAntihammeringCallback(IMatcher.IAntiHammeringCallback callback) {
        m_antihammeringCallback = callback;
        return this;
    }

    public KSMatcherInParams setFinalChallenge(byte[] finalChallenge) {
        FinalChallenge = finalChallenge;
        return this;
    }

    public KSMatcherInParams setTransText(String transText) {
        m_transText = transText;
        return this;
    }

    public KSMatcherInParams setSignatureObject(Signature signature) {
        m_Signature = signature;
        return this;
    }

    public KSMatcherInParams setCallerActivity(Activity activity) {
        mCallerActivity = activity;
        return this;
    }

    public Signature getSignatureObject() {
        return m_Signature;
    }
}
