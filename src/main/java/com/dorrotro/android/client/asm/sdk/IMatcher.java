/*
 * Defines the contract between the authenticator layer and a user-verification matcher, plus the
 * value types that cross it. A caller fills a MatcherInParams, passes it to register or
 * authenticate, and reads a MatcherOutParams whose RESULT maps to a client Outcome through
 * RESULT.fromResult. getMatcherDefinedParamsClassList names the concrete parameter subclasses a
 * matcher uses. settings runs on the settings parameter pair, and IAntiHammeringCallback carries
 * false-attempt limits and counters. Extensions travel both ways as id and data pairs.
 */
package com.dorrotro.android.client.asm.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrotro.android.client.utils.Outcome;

import java.security.InvalidParameterException;
import java.util.List;

public interface IMatcher {
    /**
     * Records the concrete parameter classes a matcher works with. The in and out classes are
     * required, while either settings class may be null.
     */
    public class MatcherDefinedParamsClassList {
        public Class<? extends MatcherInParams> inParamsClass;
        public Class<? extends MatcherSettingsInParams> settingsInParamsClass;
        public Class<? extends MatcherSettingsOutParams> settingsOutParamsClass;
        public Class<? extends MatcherOutParams> outParamsClass;

        /**
         * The argument order is in, out, settings-in, settings-out, which differs from the field
         * order, so callers must pass the classes in this order.
         */
        public MatcherDefinedParamsClassList(
                Class<? extends MatcherInParams> inParamsClass,
                Class<? extends MatcherOutParams> outParamsClass,
                Class<? extends MatcherSettingsInParams> settingsInParamsClass,
                Class<? extends MatcherSettingsOutParams> settingsOutParamsClass){
            if (inParamsClass == null || outParamsClass == null){
                throw new InvalidParameterException("MatcherInParams and MatcherOutParams are mandatory");
            }
            this.inParamsClass = inParamsClass;
            this.outParamsClass = outParamsClass;
            this.settingsInParamsClass = settingsInParamsClass;
            this.settingsOutParamsClass = settingsOutParamsClass;
        }

        public Class<? extends MatcherInParams> getMatcherInParamsClass() {
            return inParamsClass;
        }

        /**
         * Returns settingsInParamsClass, which may be null.
         */
        public Class<? extends MatcherSettingsInParams> getMatcherManageInParamsClass() {
            return settingsInParamsClass;
        }

        public Class<? extends MatcherSettingsOutParams> getMatcherManageOutParamsClass() {
            return settingsOutParamsClass;
        }

        public Class<? extends MatcherOutParams> getMatcherOutParamsClass() {
            return outParamsClass;
        }

    }

    /**
     * One extension entry: an id string that consumers compare (KgMatcher looks for
     * dorrotro.prompt), its raw data bytes and a fail_if_unknown flag.
     */
    public static class Extension {
        public String   id;
        public byte[]   data;
        public boolean  fail_if_unknown;
    };

    /**
     * Input to register and authenticate. The seven-argument constructor sets the UI, transaction
     * text, challenge, anti-hammering, AAID, registration and caller-activity fields. appId,
     * keyId, callerId and extensions are set afterwards through the setters, which return this for
     * chaining.
     */
    class MatcherInParams {
        public String  m_customUI;
        public String  m_transText;
        public byte[]  FinalChallenge;
        public IAntiHammeringCallback m_antihammeringCallback;
        public String  m_AAID;
        public Boolean mHasRegistrations;
        public String mAppId;
        public String mKeyId;
        public String mCallerId;
        public Activity mCallerActivity;

        public List<Extension> mExtensions;

        public MatcherInParams(){}

        public MatcherInParams(String customUI, String transText, byte[] finalChallenge, IAntiHammeringCallback antihammeringCallback, String AAID, Boolean hasRegistrations, Activity callerActivity) {
            m_customUI = customUI;
            m_transText = transText;
            FinalChallenge = finalChallenge;
            m_antihammeringCallback = antihammeringCallback;
            m_AAID = AAID;
            mHasRegistrations = hasRegistrations;
            mCallerActivity = callerActivity;
        }

        public String getAAID() { return m_AAID; }
        public IAntiHammeringCallback getAntiHammeringCallback() { return m_antihammeringCallback; }
        public String getAppId() { return mAppId; }
        public Activity getCallerActivity() { return mCallerActivity; }
        public String getCallerId() { return mCallerId; }
        public String getCustomUI() { return m_customUI; }
        public List<Extension> getExtensions() { return mExtensions; }
        public byte[] getFinalChallenge() { return FinalChallenge; }
        public String getKeyId() { return mKeyId; }
        /**
         * Returns the caller activity if it is set. Otherwise it returns the given context and, as
         * a side effect, adds NEW_TASK and CLEAR_TOP to startIntent, since starting from a
         * non-activity context needs a new task.
         */
        public Context getStartContext(Intent startIntent, Context context) {
            Activity callerActivity = getCallerActivity();

            if (callerActivity == null) {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return context;
            }

            return callerActivity;
        }
        public String getTransText() { return m_transText; }
        /**
         * mHasRegistrations is a Boolean, so if it was never set, unboxing null here throws
         * NullPointerException.
         */
        public boolean hasRegistrations() {return mHasRegistrations;}

        public MatcherInParams setAppId(String appId)   {mAppId = appId;      return this;}
        public MatcherInParams setCallerId(String callerId) {mCallerId = callerId;  return this;}
        public MatcherInParams setExtensions(List<Extension> extensions)  {mExtensions = extensions;  return this;}
        public MatcherInParams setKeyId(String keyId)   {mKeyId = keyId;      return this;}
    }

    /**
     * Result of register or authenticate. authIndex starts null and changes only through
     * setAuthIndex; the one-argument constructor leaves the user ID and extensions null.
     */
    class MatcherOutParams {
        public RESULT m_MatchResult;
        public byte[] m_UserID;
        public List<Extension> m_Exts;
        public Byte authIndex = null;

        public MatcherOutParams() { }

        public MatcherOutParams(RESULT matchResult, byte[] userID, List<Extension> exts) {
            m_MatchResult = matchResult;
            m_UserID = userID;
            m_Exts = exts;
        }

        public MatcherOutParams(RESULT matchResult) {
            m_MatchResult = matchResult;
            m_UserID = null;
            m_Exts = null;
        }

        public Byte getAuthIndex() { return authIndex; }
        public List<Extension> getExtensions() { return m_Exts; }
        public RESULT getMatchResult() { return m_MatchResult; }
        public byte[] getUserID() { return m_UserID; }

        public MatcherOutParams setAuthIndex(Byte authIndex) { this.authIndex = authIndex; return this; }
    }

    /**
     * Settings input; both fields are final and fixed by the constructor.
     */
    class MatcherSettingsInParams {
        public final IAntiHammeringCallback m_antihammeringCallback;
        public final String m_AAID;

        public MatcherSettingsInParams(IAntiHammeringCallback antihammeringCallback, String AAID) {
            m_antihammeringCallback = antihammeringCallback;
            m_AAID = AAID;
        }

        public String getAAID() {
            return m_AAID;
        }

        public IAntiHammeringCallback getAntiHammeringCallback() {
            return m_antihammeringCallback;
        }
    }

    //MatcherSettingsOutParams is vital for authenticators who are returned through getAuthenticators()
    class MatcherSettingsOutParams {
        public RESULT m_Result;

        public MatcherSettingsOutParams() {
        }

        public MatcherSettingsOutParams(RESULT res) {
            m_Result = res;
        }

        public RESULT getResult() {
            return m_Result;
        }
    }

    /**
     * Each matcher result carries the client Outcome it maps to, and several results can share
     * one: CANCEL and TIMEOUT both map to Outcome.CANCELED.
     */
    public enum RESULT {
        SUCCESS(Outcome.SUCCESS),
        CANCEL(Outcome.CANCELED),
        CHANGE_AUTHENTICATOR(Outcome.CHANGE_AUTHENTICATOR),
        MISMATCH(Outcome.MISMATCH),
        KEY_DISAPPEARED_PERMANENTLY(Outcome.KEY_DISAPPEARED_PERMANENTLY),
        TIMEOUT(Outcome.CANCELED),
        ERRORAUTH(Outcome.FAILURE),
	    USER_LOCKOUT(Outcome.USER_LOCKOUT),
        USER_NOT_ENROLLED(Outcome.USER_NOT_ENROLLED),
        FALLBACK(Outcome.FALLBACK),
        SYSTEM_CANCELED(Outcome.SYSTEM_CANCELED);

        public final Outcome mOutcome;

        private RESULT(Outcome outcome) {
            this.mOutcome = outcome;
        }

        private Outcome getmOutcome() {
            return mOutcome;
        }

        /**
         * Does a linear search over values(). A non-null result always matches itself, so MISMATCH
         * gives Outcome.MISMATCH; null matches nothing and falls through to Outcome.FAILURE.
         */
        public static Outcome fromResult(RESULT result) {
            for (RESULT r : RESULT.values()) {
                if (r == result)
                    return r.getmOutcome();
            }

            return Outcome.FAILURE;
        }
    }

    enum EnrollState {
        ENROLLED, NOT_ENROLLED, UNAVAILABLE
    }

    //User needs to override these methods
    MatcherOutParams authenticate(MatcherInParams inParams);

    MatcherDefinedParamsClassList getMatcherDefinedParamsClassList();

    EnrollState isUserEnrolled();

    /**
     * Declares AuthenticatorException so that implementations can report errors, though KgMatcher
     * simply returns true for every ID.
     */
    boolean isUserIDValid(byte[] userID) throws AuthenticatorException;

    MatcherOutParams register(MatcherInParams inParams);

    MatcherSettingsOutParams settings(MatcherSettingsInParams inParams);

    /**
     * Holds anti-hammering limits, with defaults of 10 allowed false attempts and zero probation
     * and lockout periods. The setters chain, and subclasses supply the failed-attempt count and
     * lock state through the abstract methods.
     */
    abstract class IAntiHammeringCallback {
        public int mMaxFalseAttempts = 10;
        public long mProbationPeriod = 0;
        public long mLockoutPeriod = 0;

        public IAntiHammeringCallback setLockoutPeriod(long lockoutPeriod) {
            mLockoutPeriod = lockoutPeriod;
            return this;
        }

        public IAntiHammeringCallback setMaxFalseAttempts(int maxFalseAttempts) {
            mMaxFalseAttempts = maxFalseAttempts;
            return this;
        }

        public IAntiHammeringCallback setProbationPeriod(long probationPeriod) {
            mProbationPeriod = probationPeriod;
            return this;
        }

        public abstract int getFailedCount();
        public abstract long getLockedState();
        public abstract boolean resetFailedCount();
        public abstract boolean incrementFailedCount();

        /**
         * This field is static, so one time provider is shared by every callback instance and
         * subclass. It stays null until setTimeProvider is called.
         */
        public static ITimeProvider mTimeProvider = null;
        public static void setTimeProvider(ITimeProvider timeProvider) {
            mTimeProvider = timeProvider;
        }
    }

/**
 * Stops an operation in progress; KgMatcher implements it as a no-op.
 */
void cancel();

    interface ITimeProvider {
        long getCurrentTime();
    }
}
