/*
 * Keeps one authenticator's registrations and key/value settings in memory and mirrors them to
 * SharedPreferences. The constructor loads the encrypted JSON once into the contents field. Each
 * mutating method changes that in-memory copy under the instance lock and then calls save, which
 * serializes, encrypts and commits the whole document again. Readers return values or copied lists
 * from memory and do not touch storage. Absent or unreadable data yields an empty store rather
 * than an error.
 */
package com.dorrotro.android.uaf.asmcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Persistent store of one authenticator (one AAID): its registrations and its settings (AK
 * config, ASM token, anti-hammering state). The whole store is kept as one JSON document,
 * encrypted with the authenticator's CryptoModule, in private SharedPreferences.
 */
public class AuthenticatorDatabase {
    public static final String TAG = AuthenticatorDatabase.class.getSimpleName();
    /**
     * Prefix of the per-AAID preferences file name; the encrypted document sits under KEY_DATA
     * inside that file.
     */
    public static final String PREFS_PREFIX = "nnl_asm_db_";
    public static final String KEY_DATA = "data";

    /**
     * Keys into Contents.values; the typed getters and setters below go through these.
     */
    public static final String AK_CONFIG = "akConfig";
    public static final String ASM_TOKEN = "asmToken";
    public static final String AH_FAILED_ATTEMPTS = "ahFailedAttempts";
    public static final String AH_FAILED_TIME = "ahFailedTime";
    public static final String AUTHENTICATOR_INDEX = "authenticatorIndex";

    /**
     * One registration: the caller (hash of its signing certificate), the AppID, the key ID and
     * the key handle, all base64url, plus the optional matcher user ID and the time it was made.
     */
    public static class RegistrationRecord {
        /**
         * Records are matched by exact, case-sensitive equals on callerID, appID and keyID, so
         * stored strings must use the same encoding that callers pass in.
         */
        @Expose public String callerID;
        @Expose public String appID;
        @Expose public String keyID;
        @Expose public String keyHandle;
        /**
         * Null or empty means no matcher user ID, and validateUserRegistrations keeps such records
         * unchecked. It is filled from the stash by transferStashedData and decoded with
         * Base64.DEFAULT when checked.
         */
        @Expose public String userID;
        @Expose public long timeStamp;
    }

    public static class Contents {
        @Expose public List<RegistrationRecord> registrations = new ArrayList<>();
        @Expose public Map<String, String> values = new HashMap<>();
    }

    public final SharedPreferences prefs;
    public final CryptoModule cryptoModule;
    public final Gson gson = new Gson();
    /**
     * In-memory copy used by all reads and writes; only the constructor and eraseDatabase replace
     * it.
     */
    public Contents contents;

    public AuthenticatorDatabase(Context context, String aaid, CryptoModule cryptoModule) {
        // Each AAID gets its own preferences file, with '#' turned into '_'; an AAID "ABCD#0001"
        // maps to "nnl_asm_db_ABCD_0001".
        this.prefs = context.getSharedPreferences(PREFS_PREFIX + aaid.replace('#', '_'), Context.MODE_PRIVATE);
        this.cryptoModule = cryptoModule;
        this.contents = load();
    }

    /**
     * Returns a new Contents without assigning the field. It reverses save step by step: base64
     * without line wraps, decrypt, then UTF-8 JSON. A missing entry, any exception, or JSON that
     * parses to null (such as empty plaintext) gives an empty Contents after logging. The next
     * save then overwrites whatever was stored.
     */
    public final Contents load() {
        String stored = prefs.getString(KEY_DATA, null);
        if (stored != null) {
            try {
                byte[] plain = cryptoModule.decrypt(Base64.decode(stored, Base64.NO_WRAP));
                Contents c = gson.fromJson(new String(plain, Charsets.utf8Charset), Contents.class);
                if (c != null) {
                    return c;
                }
            } catch (Exception e) {
                Logger.e(TAG, "The authenticator database cannot be read; starting empty", e);
            }
        }
        return new Contents();
    }

    public final synchronized void save() {
        // commit is synchronous, so the encrypted document is on disk before the method returns.
        byte[] cipher = cryptoModule.encrypt(gson.toJson(contents).getBytes(Charsets.utf8Charset));
        prefs.edit().putString(KEY_DATA, Base64.encodeToString(cipher, Base64.NO_WRAP)).commit();
    }

    public synchronized List<RegistrationRecord> getRegistrations() {
        // The list is a copy but the records are shared, so changing a returned record changes the
        // stored contents at the next save.
        return new ArrayList<>(contents.registrations);
    }

    public synchronized List<RegistrationRecord> getRegistrations(String callerId) {
        List<RegistrationRecord> result = new ArrayList<>();
        for (RegistrationRecord r : contents.registrations) {
            if (r.callerID.equals(callerId)) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Registrations of the caller for the AppID; a null or empty key ID list means all of them.
     */
    public synchronized List<RegistrationRecord> getRegistrations(String callerId, String appID, List<String> keyIDs) {
        List<RegistrationRecord> result = new ArrayList<>();
        for (RegistrationRecord r : contents.registrations) {
            if (r.callerID.equals(callerId) && r.appID.equals(appID)
                    && (keyIDs == null || keyIDs.isEmpty() || keyIDs.contains(r.keyID))) {
                result.add(r);
            }
        }
        return result;
    }

    public synchronized void removeRegistration(String callerId, String appID, String keyId) {
        // Removes every match, so duplicate records with the same triple all go; it saves even
        // when nothing matched.
        Iterator<RegistrationRecord> it = contents.registrations.iterator();
        while (it.hasNext()) {
            RegistrationRecord r = it.next();
            if (r.callerID.equals(callerId) && r.appID.equals(appID) && r.keyID.equals(keyId)) {
                it.remove();
            }
        }
        save();
    }

    public synchronized void removeRegistrations(String callerId, String appID) {
        // Same as the single removal, but it ignores the key ID and drops all of the caller's keys
        // for the AppID.
        Iterator<RegistrationRecord> it = contents.registrations.iterator();
        while (it.hasNext()) {
            RegistrationRecord r = it.next();
            if (r.callerID.equals(callerId) && r.appID.equals(appID)) {
                it.remove();
            }
        }
        save();
    }

    public synchronized void addRegistration(RegistrationRecord record) {
        // Duplicates are not checked; a second record with the same key ID is simply appended.
        contents.registrations.add(record);
        save();
    }

    /**
     * Matcher data stashed under a key ID during enrollment belongs to the record from now on;
     * the stash entry is dropped.
     */
    public synchronized void transferStashedData(String keyId, RegistrationRecord record) {
        // Stash entries live in values under "stash_" plus the key ID; a null key ID finds nothing
        // and nothing is saved.
        String stashed = keyId != null ? contents.values.remove("stash_" + keyId) : null;
        if (stashed != null) {
            // The record is changed in place. save persists the user ID only if the record is
            // already in registrations; otherwise it is persisted by a later addRegistration.
            record.userID = stashed;
            save();
        }
    }

    public synchronized boolean hasRegistrations() {
        return !contents.registrations.isEmpty();
    }

    public synchronized void eraseDatabase() {
        // Clears every value as well, including the AK config, ASM token and anti-hammering state,
        // not just registrations.
        contents = new Contents();
        save();
    }

    public final synchronized String getValue(String key) {
        return contents.values.get(key);
    }

    /**
     * Each store re-encrypts and commits the full document, so storing several values means
     * several writes.
     */
    public final synchronized void storeValue(String key, String value) {
        contents.values.put(key, value);
        save();
    }

    public String getAKConfig() { return getValue(AK_CONFIG); }
    public void storeAKConfig(String value) { storeValue(AK_CONFIG, value); }
    public String getASMToken() { return getValue(ASM_TOKEN); }
    public void storeASMToken(String value) { storeValue(ASM_TOKEN, value); }
    /**
     * Anti-hammering state is kept as strings; parsing them and applying any limit is left to
     * callers.
     */
    public String getAntiHammeringFailedAttempts() { return getValue(AH_FAILED_ATTEMPTS); }
    public void storeAntiHammeringFailedAttempts(String value) { storeValue(AH_FAILED_ATTEMPTS, value); }
    public String getAntiHammeringFailedTime() { return getValue(AH_FAILED_TIME); }
    public void storeAntiHammeringFailedTime(String value) { storeValue(AH_FAILED_TIME, value); }

    public void setAuthenticatorIndex(long index) {
        String value = Long.toString(index);
        // Skips the write when the stored text already matches. For index 3 the stored value is
        // "3", and a repeat call with 3 does no encryption or commit.
        if (!value.equals(getValue(AUTHENTICATOR_INDEX))) {
            storeValue(AUTHENTICATOR_INDEX, value);
        }
    }

    /**
     * Drops registrations whose matcher user ID the matcher no longer accepts.
     */
    public synchronized void validateUserRegistrations(IMatcher matcher) {
        boolean changed = false;
        Iterator<RegistrationRecord> it = contents.registrations.iterator();
        while (it.hasNext()) {
            RegistrationRecord r = it.next();
            // Records without a matcher user ID are never dropped here.
            if (r.userID == null || r.userID.isEmpty()) {
                continue;
            }
            boolean valid;
            try {
                valid = matcher.isUserIDValid(Base64.decode(r.userID, Base64.DEFAULT));
            } catch (AuthenticatorException | IllegalArgumentException e) {
                valid = false;
            }
            if (!valid) {
                it.remove();
                changed = true;
            }
        }
        // Writes only when at least one record was removed.
        if (changed) {
            save();
        }
    }
}
