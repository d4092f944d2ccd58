/*
 * Persists app state as key-value pairs in Android SharedPreferences, almost all of it in one
 * private file named by TTU_PREFS, with device data kept in a second file. Each static accessor
 * opens the file from the given Context on every call, reads with a fixed default when the key is
 * absent, and writes through an Editor. Writes use either commit, which stores before returning,
 * or apply, which updates memory at once and writes to disk later. A setter and its getter work
 * only because they share the same key constant, so renaming a constant orphans values already
 * stored on devices. cleanUpSharedPreferencesIfNeeded runs a one-time migration keyed on the
 * stored version and records startup events around it.
 */
package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import com.intuit.spc.authorization.AuthorizationClient;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Generic util class for saving data to shared preference
 * 
 */
public class SharedPreferencesUtil {

    /**
     * Name of the private file that every method here opens except the two device-data accessors;
     * changing it would leave values already stored in the old file unread.
     */
    public static final String TTU_PREFS = "ttu_prefs_2014";
    public static final String DYNAMIC_SKU = "Dynamic_Sku";
    public static final String DYNAMIC_BILLING_ENALBED = "DynamicBillingEnabled";
    public static final String FORCE_PUSH_UPDATE = "ForcePush";
    public static final String HAS_OCR_PERMISSION = "HAS_OCR_PERMISSION";
    public static final String HAS_SOS_PERMISSION = "HAS_SOS_PERMISSION";
    public static final String HAS_FINGERPRINT_PERMISSION = "HAS_FINGERPRINT_PERMISSION";
    public static final String FINGERPRINT_ADV_SHOWN = "FingerprintAdvShown";
    public static final String SHOULD_REGISTER_FOR_UNREGISTERED_GROUP = "Push_isRegisteredForUnregistered";
    public static final String GCM_REG_ID = "gcmRegistrationId";
    public static final String SERVER_CHOICE = "serverChoice";
    public static final String PERSISTED_USERID = "PNUserId";
    public static final String PIN_ENFORCEMENT_COUNT = "PinEnforcementCount";
    public static final String FINGERPRINT_ENFORCEMENT_COUNT = "FingerprintEnforcementCount";
    public static final String IS_FIRST = "is_first";
    public static final String RM_IS_FIRST = "rm_is_first";
    public static final String USER_FEEDBACK_COLLECTED = "feedback_collected";
    private static final String NUM_MYDOCS_FILES_UPLOADED = "num_files_uploaded";
    private static final String AB_VALUE = "ab_value";
    private static final String AB_VALUE_FORCED = "ab_value_forced";
    private static final String NOTIFICATION_PROMPT_SHOWN_UPDATE = "notification_prompt_shown_update";
    private static final String NOTIFICATION_ON_LIST = "notification_on_list";
    public static final String KEY_SRS_CONFIG_HOST = "srs_config_host";
    public static final String AUTHORIZATION_DIALOG_SHOWN = "AuthorizationDialogShown";
    /**
     * Stored schema version of TTU_PREFS; an absent value reads as 0, which makes the migration in
     * cleanUpSharedPreferencesIfNeeded run.
     */
    public static final String VERSION = "version";
    public static final String WELCOME_EXPERIENCE_PREF_KEY = "hide_welcome_experience";
    public static final String MY_DOCS_LOGIN_COUNT = "mydocs_login_count";
    public static final String MY_DOCS_ONBOARDING_PREF_KEY = "hide_my_docs_experience";
    public static final String CAAS_ENABLED_KEY = "caas_enabled";
    public static final String CHALKBOARD_PREF_KEY = "hide_chalkboard";
    public static final String OCR_INSTRUCTION_PREF_KEY = "hide_ocr_inst";
    /**
     * Holds an int hint state; the version 1 migration writes -1 here, a value distinct from the 0
     * default returned when the key is absent.
     */
    public static final String SWIPE_HELP_PREF_KEY = "swipe_help_perf";
    

	/**
	 * Stored as an int rather than a boolean; the getter returns the literal 0 when absent, which
	 * equals DEFAULT_SKU_STRIKETHROUGH_PRICE_ENABLED.
	 */
	public static final String SKU_STRIKETHROUGH_PRICE_ENABLED_KEY = "dev_sku_strikethrough_price_enabled";
	public static final int DEFAULT_SKU_STRIKETHROUGH_PRICE_ENABLED = 0;
    public static final int DEFAULT_CONVOUI_ENABLED = 2;

    public static final String INDIA_NUMBER_ENABLED_PREF_KEY = "india_number_enabled";
    /**
     * Separate preferences file for device data, so the migration's writes to TTU_PREFS never
     * touch it.
     */
    private static final String DEVICE_ID_SHARED_PREFERENCES_NAME = "dis_shared_preferences";
    private static final String DEVICE_ID_SHARED_PREFERENCE_DATA_KEY = "data";

    /**
     * Returns how many increments have been stored since the last reset, or 0 when nothing has
     * been stored; incrementPinEnforcementCount reads through this method.
     */
    public static int getPinEnforcementCount(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        int pinEnforcementCount = prefManager.getInt(PIN_ENFORCEMENT_COUNT, 0);
        return pinEnforcementCount;
    }

    public static void incrementPinEnforcementCount(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);

        // Reads the stored value (0 if absent) and stores one more, so the first call turns 0 into
        // 1; nothing here caps the count, and only the reset methods or the migration write 0
        // again.
        int pinEnforcementCount = getPinEnforcementCount(context);
        int incPinEnforcementCount = pinEnforcementCount + 1;

        SharedPreferences.Editor e = prefManager.edit();
        e.putInt(PIN_ENFORCEMENT_COUNT, incPinEnforcementCount);
        // commit stores the value synchronously, blocking the calling thread until the write
        // finishes.
        e.commit();
    }

    public static int getFingerprintEnforcementCount(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        int authorizationEnforcementCount = prefManager.getInt(FINGERPRINT_ENFORCEMENT_COUNT, 0);
        return authorizationEnforcementCount;
    }

    public static void incrementFingerprintEnforcementCount(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);

        // Same read-then-store-plus-one step as the PIN counter, applied to
        // FINGERPRINT_ENFORCEMENT_COUNT, e.g. a stored 2 becomes 3.
        int fingerprintEnforcementCount = getFingerprintEnforcementCount(context);
        int incrementFingerPrintEnforcementCount = fingerprintEnforcementCount + 1;

        SharedPreferences.Editor e = prefManager.edit();
        e.putInt(FINGERPRINT_ENFORCEMENT_COUNT, incrementFingerPrintEnforcementCount);
        e.commit();
    }

    /**
     * Force push reads true when the key is absent. disableForcePush is the only method here that
     * writes this key, and it only writes false, so once disabled it stays off.
     */
    public static boolean isForcePush(Context context) {

        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);

        boolean isForcePush = prefManager.getBoolean(FORCE_PUSH_UPDATE, true);

        return isForcePush;

    }

    public static void disableForcePush(Context context) {

        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putBoolean(FORCE_PUSH_UPDATE, false);
        e.commit();

    }

    /**
     * Same one-way pattern as isForcePush, but under SHOULD_REGISTER_FOR_UNREGISTERED_GROUP: it
     * reads true until disableForcePushForUnregisteredUsers stores false.
     */
    public static boolean isForcePushForUnregisteredUsers(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        boolean isForcePushForUnregisteredUsers = prefManager.getBoolean(SHOULD_REGISTER_FOR_UNREGISTERED_GROUP, true);
        return isForcePushForUnregisteredUsers;
    }

    public static void disableForcePushForUnregisteredUsers(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putBoolean(SHOULD_REGISTER_FOR_UNREGISTERED_GROUP, false);
        e.commit();
    }

    /**
     * When no id has been stored, this returns the literal text "Failed to get regId" rather than
     * null, so callers must compare against that text to detect a missing id.
     */
    public static String getGCMRegId(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        String regId = prefManager.getString(GCM_REG_ID, "Failed to get regId");
        return regId;
    }

    /**
     * Passing a null regId removes the key, after which getGCMRegId returns its fallback text
     * again.
     */
    public static void setGCMRegId(Context context, String regId) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putString(GCM_REG_ID, regId);
        e.commit();
    }

    public static void setServerChoice(Context context, String serverChoice) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putString(SERVER_CHOICE, serverChoice);
        e.commit();
    }

    /**
     * Falls back to Configuration.getTTUWebServer(context) when no choice is stored; that default
     * argument is evaluated on every call, even when a stored value exists.
     */
    public static String getServerChoice(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        return prefManager.getString(SERVER_CHOICE, Configuration.getTTUWebServer(context));
    }

    /**
     * Returns null until setPersistedUserId has stored an id; context must be non-null.
     */
    public static String getPersistedUserId(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        String sharedId = prefManager.getString(PERSISTED_USERID, null);
        return sharedId;
    }

    public static void setPersistedUserId(Context context, String userId) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = prefManager.edit();
        e.putString(PERSISTED_USERID, userId);
        e.commit();
    }

    /**
     * Returns the stored swipe hint state, or 0 when absent; after the version 1 migration it
     * reads -1 until updateLeftRightSwipeHintState writes a new value.
     */
    public static int getLeftRightSwipeHintState(Context context) {
        SharedPreferences lrSwipePref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        int count = lrSwipePref.getInt(SWIPE_HELP_PREF_KEY, 0);
        return count;
    }

    public static void updateLeftRightSwipeHintState(Context context, int count) {
        SharedPreferences lrSwipePref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lrSwipePref.edit();
        editor.putInt(SWIPE_HELP_PREF_KEY, count);
        editor.commit();
    }

    /**
     * A null context makes this a no-op, as in the other null-guarded accessors below; the flag is
     * written synchronously with commit.
     */
    public static void skipWelcomeExperienceState(Context context, boolean skip) {
        if (context != null) {
            SharedPreferences wlmPref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = wlmPref.edit();
            editor.putBoolean(WELCOME_EXPERIENCE_PREF_KEY, skip);
            editor.commit();
        }
    }

    /**
     * Returns false both when the flag was never set and when context is null.
     */
    public static boolean isSkipWelcomeExperience(Context context) {
        boolean flag = false;
        if (context != null) {
            SharedPreferences wlmPref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            flag = wlmPref.getBoolean(WELCOME_EXPERIENCE_PREF_KEY, false);
        }
        return flag;
    }

    /**
     * Uses apply, so isSkipMyDocsOnboarding sees the flag at once in this process while the disk
     * write happens later. Storing true also freezes the login count, because
     * incrementMyDocsLoginCount checks this same key.
     */
    public static void skipMyDocsOnboardingState(Context context, boolean skip) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(MY_DOCS_ONBOARDING_PREF_KEY, skip);
            editor.apply();
        }
    }

    public static boolean isSkipMyDocsOnboarding(Context context) {
        boolean flag = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            flag = prefs.getBoolean(MY_DOCS_ONBOARDING_PREF_KEY, false);
        }
        return flag;
    }

    /**
     * Returns 0 for a null context or when no count has been stored.
     */
    public static int getMyDocsLoginCount(Context context) {
        int count = 0;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            count = prefs.getInt(MY_DOCS_LOGIN_COUNT, 0);
        }
        return count;
    }

    public static void incrementMyDocsLoginCount(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            // Only count logins while the My Docs onboarding is not hidden
            if (!prefs.getBoolean(MY_DOCS_ONBOARDING_PREF_KEY, false)) {
                // Example: a stored count of 2 becomes 3; once the onboarding flag is true, the
                // count keeps its last value.
                int count = prefs.getInt(MY_DOCS_LOGIN_COUNT, 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(MY_DOCS_LOGIN_COUNT, count + 1);
                editor.apply();
            }
        }
    }

    /**
     * context must be non-null here, unlike the null-guarded accessors.
     */
    public static void setIsFirstLaunch(Context context, boolean isFirst) {
        SharedPreferences rmPref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = rmPref.edit();
        e.putBoolean(IS_FIRST, isFirst);
        e.commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setIsFirstLaunch(context,
     * false) has been stored.
     */
    public static boolean getIsFirstLaunch(Context context) {
        SharedPreferences rmPref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        return rmPref.getBoolean(IS_FIRST, true);
    }

    /**
     * Only ever writes true, so no method here clears the collected flag once it is set.
     */
    public static void setUserFeedbackCollected(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(USER_FEEDBACK_COLLECTED, true);
        editor.apply();
    }

    public static boolean getUserFeedbackCollected(Context context) {
        return context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).getBoolean(USER_FEEDBACK_COLLECTED, false);
    }

    /**
     * Overwrites the stored total rather than adding to it, so callers pass the new total.
     */
    public static void setNumFilesUploaded(Context context, int uploaded) {
        context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).edit()
               .putInt(NUM_MYDOCS_FILES_UPLOADED, uploaded).apply();
    }

    public static int getNumFilesUploaded(Context context) {
        return context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).getInt(NUM_MYDOCS_FILES_UPLOADED, 0);
    }

    /**
     * The forced flag and the A/B value are stored under separate keys, so setting one never
     * changes the other.
     */
    public static void setUserABValueForced(Context context, boolean set) {
        context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).edit().putBoolean(AB_VALUE_FORCED, set).apply();
    }

    public static boolean getUserABValueForced(Context context) {
        return context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).getBoolean(AB_VALUE_FORCED, false);
    }

    public static void setUserABValue(Context context, String value) {
        context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).edit().putString(AB_VALUE, value).apply();
	}
	
	public static void setNotificationPromptShown(Context context, boolean set) {
		context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).edit().putBoolean(NOTIFICATION_PROMPT_SHOWN_UPDATE, set).apply();
	}
	
	public static boolean getNotificationPromptShown(Context context) {
		return context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).getBoolean(NOTIFICATION_PROMPT_SHOWN_UPDATE, false);
    }

    /**
     * Merges docIds into the stored set instead of replacing it, so ids accumulate across calls
     * and duplicates collapse; for example, stored {a, b} plus [b, c] becomes {a, b, c}.
     */
    public static void updateNotificationList(Context context, Collection<String> docIds) {
        SharedPreferences prefs = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        // A fresh HashSet is built because the set returned by getStringSet must not be modified
        // in place.
        Set<String> docIdSet = new HashSet<>();
        Set<String> existing = prefs.getStringSet(NOTIFICATION_ON_LIST, null);
        if (existing != null) {
            docIdSet.addAll(existing);
        }
        // docIds must be non-null, since addAll throws NullPointerException on a null collection.
        docIdSet.addAll(docIds);
        prefs.edit().putStringSet(NOTIFICATION_ON_LIST, docIdSet).apply();
	}

	/**
	 * Returns null until setUserABValue has stored a value.
	 */
	public static String getUserABValue(Context context) {
		return context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE).getString(AB_VALUE, null);
    }

    /**
     * The flag comes before the context here, the reverse of the other setters. The version 1
     * migration resets this flag to false.
     */
    public static void skipOCRInstruction(boolean skip, Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(OCR_INSTRUCTION_PREF_KEY, skip);
            editor.commit();
        }
    }

    public static boolean isSkipOCRInstruction(Context context) {
        boolean flag = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            flag = pref.getBoolean(OCR_INSTRUCTION_PREF_KEY, false);
        }
        return flag;
    }

    /**
     * Returns 0 when no version has been stored, which is the state of any install that has not
     * yet run the migration.
     */
    public static int getSharedPreferenceVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        int version = pref.getInt(VERSION, 0);
        return version;
    }

    /*
     * Reset authentication counters in SharedPreferences to 0
     */
    public static void resetPinEnforcementCount(Context context) {
        // Unlike the migration, this resets the PIN counter unconditionally, without checking
        // whether screen locking is enabled.
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putInt(PIN_ENFORCEMENT_COUNT, 0);
        e.commit();
    }

    /*
     * Reset authentication counters in SharedPreferences to 0
     */
    public static void resetFingerprintEnforcementCount(Context context) {
        // Resets the fingerprint counter unconditionally, whereas the migration does so only when
        // biometric locking is disabled.
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putInt(FINGERPRINT_ENFORCEMENT_COUNT, 0);
        e.commit();
    }

    /**
     * Stores under HAS_OCR_PERMISSION whether the OCR permission has been requested; the matching
     * getter reads it with a default of false.
     */
    public static void setOCRPermissionBeenRequested(Context context, boolean ocrPermissionRequested) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putBoolean(HAS_OCR_PERMISSION, ocrPermissionRequested);
        e.commit();
    }

    public static boolean hasOCRPermissionBeenRequested(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        return prefManager.getBoolean(HAS_OCR_PERMISSION, false);
    }

    /**
     * Stored under HAS_SOS_PERMISSION; hasSmartLookPermissionBeenRequested reads it back with a
     * default of false.
     */
    public static void setSmartLookPermissionBeenRequested(Context context, boolean smartLookPermissionRequested) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putBoolean(HAS_SOS_PERMISSION, smartLookPermissionRequested);
        e.commit();
    }

    public static boolean hasSmartLookPermissionBeenRequested(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        return prefManager.getBoolean(HAS_SOS_PERMISSION, false);
    }

    public static void setFingerprintPermissionBeenRequested(Context context, boolean fingerprintPermissionRequested) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putBoolean(HAS_FINGERPRINT_PERMISSION, fingerprintPermissionRequested);
        e.commit();
    }

    public static boolean hasFingerprintPermissionBeenRequested(Context context) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        return prefManager.getBoolean(HAS_FINGERPRINT_PERMISSION, false);
    }

    /**
     * The caller supplies the key within the same TTU_PREFS file, so a key equal to one of the
     * constants above, such as HAS_OCR_PERMISSION, reads and writes the same value as that
     * constant's dedicated accessors.
     */
    public static void setPermissionBeenRequested(Context context, String key, boolean permissionRequested) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefManager.edit();
        e.putBoolean(key, permissionRequested);
        e.commit();
    }

    /**
     * Returns false for any key that has never been written.
     */
    public static boolean hasPermissionBeenRequested(Context context, String key) {
        SharedPreferences prefManager = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
        return prefManager.getBoolean(key, false);
    }

    /**
     * No method in this class writes this key; when it is absent, or when context is null, it
     * reads false.
     */
    public static boolean isIndiaNumberEnabled(Context context) {
        boolean flag = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            flag = pref.getBoolean(INDIA_NUMBER_ENABLED_PREF_KEY, false);
        }
        return flag;
    }

    /**
     * The matching setter only ever stores true, and the migration does not reset this key, so
     * once recorded it stays recorded.
     */
    public static boolean isFingerprintAuthorizationShownForExisting(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            return pref.getBoolean(FINGERPRINT_ADV_SHOWN, false);
        }

        return false;
    }

    public static void setFingerprintAuthorizationShownForExisting(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(FINGERPRINT_ADV_SHOWN, true);
            editor.commit();
        }
    }

    /**
     * The version 1 migration resets this flag to false, so a dialog marked as shown before the
     * migration reads as not shown afterward.
     */
    public static boolean isAuthorizationDialogShown(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            return pref.getBoolean(AUTHORIZATION_DIALOG_SHOWN, false);
        }

        return false;
    }

    public static void setAuthorizationDialogShown(Context context, boolean dialogShown) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(AUTHORIZATION_DIALOG_SHOWN, dialogShown);
            editor.commit();
        }
    }

    /**
     * A null context skips the write; isCaaSEnabled then returns false whether or not a value was
     * stored earlier.
     */
    public static void setCaaSEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(CAAS_ENABLED_KEY, enabled);
            editor.commit();
        }
    }

	public static boolean isCaaSEnabled(Context context)
	{
		if (context!=null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
			return pref.getBoolean(CAAS_ENABLED_KEY, false);
		}
		return false;
	}

	/**
	 * Stores an int flag; the getter below returns 0 when the key is absent or the context is
	 * null.
	 */
	public static void setSkuStrikethroughPriceEnabled(Context context, int strikethroughPriceEnabled) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(SKU_STRIKETHROUGH_PRICE_ENABLED_KEY, strikethroughPriceEnabled);
            editor.commit();
        }
    }

	public static int isSkuStrikethroughPriceEnabled(Context context)
	{
		if (context!=null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
			return pref.getInt(SKU_STRIKETHROUGH_PRICE_ENABLED_KEY, 0);
		}
		return 0;
	}

    /**
     * The sku string itself is the preference key, so the token sits beside the fixed keys in
     * TTU_PREFS; getPurchaseToken reads it back by the same sku.
     */
    public static void setPurchasedItem(Context context, String sku, String accessToken) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(sku, accessToken);
            editor.commit();
        }
    }

    /**
     * Stores the consumed flag with the raw sku as its key; tokenHasBeenConsumed reads it back.
     */
    public static void setItemConsumed(Context context, String sku, boolean consumed) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(sku, consumed);
            editor.commit();
        }
    }

    public static String getPurchaseToken(Context context, String sku) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            return pref.getString(sku, null);
        }
        return null;
    }

    /**
     * Defaults to true, so a sku with no stored flag, or a null context, reads as already
     * consumed.
     */
    public static boolean tokenHasBeenConsumed(Context context, String sku) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            return pref.getBoolean(sku, true);
        }
        return true;
    }

    /**
     * Records a single in-progress sku under DYNAMIC_SKU; each call replaces any earlier sku, so
     * only one purchase is tracked at a time.
     */
    public static void setSkuBeingPurchased(Context context, String sku) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(DYNAMIC_SKU, sku);
            editor.commit();
        }
    }

    public static String getSkuBeingPurchased(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            return pref.getString(DYNAMIC_SKU, null);
        }
        return null;
    }

    /**
     * Reads from the separate device-id file, returning null when the value is absent or the
     * context is null.
     */
    public static String getDeviceData(Context context) {
        if (context != null) {
            SharedPreferences deviceIdSharedPreferences = context.getSharedPreferences
                    (DEVICE_ID_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            return deviceIdSharedPreferences.getString(DEVICE_ID_SHARED_PREFERENCE_DATA_KEY, null);
        }
        return null;
    }

    public static void setDeviceData(Context context, String deviceData) {
        if (context != null) {
            SharedPreferences deviceIdSharedPreferences = context.getSharedPreferences
                    (DEVICE_ID_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = deviceIdSharedPreferences.edit();
            editor.putString(DEVICE_ID_SHARED_PREFERENCE_DATA_KEY, deviceData);
            // apply makes the value visible to getDeviceData immediately in this process, while
            // the disk write completes later.
            editor.apply();
        }
    }

    /**
     * Migrates SharedPreferences to version 1, resetting expired fields and authentication counters
     */
    public static void cleanUpSharedPreferencesIfNeeded(Context context) {
        // The start event is paired with BOOTSTRAP_START, and the end event below is paired with
        // this start, so the two bracket the work even when no migration is needed.
        TurboTaxUniversalApp.getInstance().addEventRecord(
                StartupEvents.StartUpEventType.CLEAN_SHARED_PREF_START, StartupEvents.StartUpEventType.BOOTSTRAP_START);

        // Example: a fresh install has no VERSION key, so version is 0 and the block runs; after
        // it applies, version reads 1 and later calls go straight to the end event.
        int version = SharedPreferencesUtil.getSharedPreferenceVersion(context);

        // Version 1 - Reset counters for pin and fingerprint
        if (1 > version) {
            SharedPreferences pref = context.getSharedPreferences(TTU_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // The version and all resets go through one editor, so the single apply below stores
            // them together.
            editor.putInt(VERSION, 1);

            // Reset expired fields
            editor.putBoolean(CHALKBOARD_PREF_KEY, false);
            editor.putBoolean(OCR_INSTRUCTION_PREF_KEY, false);
            // -1 is written rather than removing the key, so getLeftRightSwipeHintState returns -1
            // instead of its 0 default.
            editor.putInt(SWIPE_HELP_PREF_KEY, -1);
            editor.putBoolean(AUTHORIZATION_DIALOG_SHOWN, false);

            // When there is no default authorization client, both counters keep their stored
            // values. Otherwise each counter is zeroed only if its lock type is disabled; for
            // example, with screen locking on and biometric locking off, only the fingerprint
            // count is reset.
            AuthorizationClient authClient = TurboTaxUniversalApp.getInstance().getDefaultAuthorizationClient();
            if (authClient != null) {
                if (!authClient.isScreenLockingEnabled())
                    editor.putInt(PIN_ENFORCEMENT_COUNT, 0);
                if (!authClient.isBiometricLockingEnabled())
                    editor.putInt(FINGERPRINT_ENFORCEMENT_COUNT, 0);
            }

            // apply updates the in-memory values at once, so getSharedPreferenceVersion in this
            // process reads 1 immediately, even before the disk write finishes.
            editor.apply();
        }

        TurboTaxUniversalApp.getInstance().addEventRecord(
                StartupEvents.StartUpEventType.CLEAN_SHARED_PREF_END, StartupEvents.StartUpEventType.CLEAN_SHARED_PREF_START);
    }
}
