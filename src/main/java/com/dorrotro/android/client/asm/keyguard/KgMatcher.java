/*
 * Verifies the user with the device's own screen lock. authenticate and register both call
 * startKgActivity, which builds an intent for KgActivity, starts it through ActivityStarter and
 * stores the returned RESULT in the shared mResult field. They then read that field right after
 * the call and wrap it in KSMatcherOutParams. Enrollment comes from
 * KeyguardManager.isKeyguardSecure, every user ID is accepted, and settings always answers
 * ERRORAUTH.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;

public class KgMatcher implements IMatcher {
    public static final String TAG = KgMatcher.class.getSimpleName();

    public final Context context;
    /**
     * Holds the outcome of the most recent keyguard activity. It starts as SUCCESS and is
     * overwritten by each startKgActivity call.
     */
    public RESULT mResult;

    public KgMatcher(Context context,ProtocolType type) {
        this.context = context;

        this.mResult = RESULT.SUCCESS;
    }

    /**
     * isRegOperation is passed to KgActivity as KEY_IS_REG_OPERATION, so one activity serves both
     * register (true) and authenticate (false). When inParams is null, only that flag is set and
     * the activity is started from context with no task flags.
     */
    public final void startKgActivity(MatcherInParams inParams, boolean isRegOperation) {
        Intent intent = new Intent(context, KgActivity.class);
        intent.putExtra("KEY_IS_REG_OPERATION",
                isRegOperation);

        Activity callerActivity = null;
        if (inParams != null) {
            callerActivity = inParams.getCallerActivity();
            String transText = inParams.getTransText();

            // A plain Context needs FLAG_ACTIVITY_NEW_TASK to start an activity; CLEAR_TOP reuses
            // an existing KgActivity on that task instead of stacking another.
            if(callerActivity == null){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            intent.putExtra("TRANSACTION_TEXT", transText);

            if (inParams.getExtensions() != null) {
                // Only the first prompt extension is used
                for (IMatcher.Extension item : inParams.getExtensions()) {
                    // The prompt data must be URL-safe base64 without padding or line breaks.
                    if (item.id.equals("dorrotro.prompt")) {
                        // item.id must be non-null, or equals throws. The decoded bytes become a
                        // String in the platform default charset.
                        intent.putExtra("KEY_PROMPT_TEXT", new String(Base64.decode(item.data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
                        break;
                    }
                }
            }
        }

        // The activity is started from the caller activity when there is one, else from context.
        // The returned object is cast to RESULT, so a value of any other type throws
        // ClassCastException.
        mResult = (RESULT) ActivityStarter.startActivityForResult(callerActivity == null ? context : callerActivity , intent, null, 0);
    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams inParams) {

        startKgActivity(inParams, false);
        if (mResult != RESULT.SUCCESS) {
            Logger.e(TAG, "perform authentication failed.");
        }
        return new KSMatcherOutParams.KSMatcherOutParamsBuilder().setMatchResult(mResult).createKSMatcherOutParams(context);
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(UVTMatcherInParams.class, UVTMatcherOutParams.class, MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    @Override
    public EnrollState isUserEnrolled() {
        // Below API 21 this throws IllegalStateException instead of returning an EnrollState.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            throw new IllegalStateException("Keyguard is not supported on this version of Android");

        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure() ? EnrollState.ENROLLED : EnrollState.NOT_ENROLLED;
    }

    @Override
    public boolean isUserIDValid(byte[] userID) {
        return true;
    }

    @Override
    public MatcherOutParams register(MatcherInParams inParams) {

        startKgActivity(inParams, true);
        if (mResult != RESULT.SUCCESS) {
            Logger.e(TAG, "perform registration failed.");
        }
        return new KSMatcherOutParams.KSMatcherOutParamsBuilder().setMatchResult(mResult).createKSMatcherOutParams(context);
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams inParams) {
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    @Override
    public void cancel() {
        // Nothing to cancel here
    }
}
