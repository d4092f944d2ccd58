package com.dorrotro.android.client.asm.api;

import java.util.EnumSet;

/**
 * UAF user verification methods with their registry bit flags.
 */
public enum UserVerification {
    /**
     * Each value is a distinct bit, so a set ORs into one long without overlap, e.g. presence and
     * pattern give 0x81.
     */
    USER_VERIFY_PRESENCE(0x01),
    USER_VERIFY_FINGERPRINT(0x02),
    USER_VERIFY_PASSCODE(0x04),
    USER_VERIFY_VOICEPRINT(0x08),
    USER_VERIFY_FACEPRINT(0x10),
    USER_VERIFY_LOCATION(0x20),
    USER_VERIFY_EYEPRINT(0x40),
    USER_VERIFY_PATTERN(0x80),
    USER_VERIFY_HANDPRINT(0x100),
    USER_VERIFY_NONE(0x200),
    USER_VERIFY_ALL(0x400);

    public final long mValue;

    UserVerification(long value) {
        mValue = value;
    }

    /**
     * ORs the flags of the set, e.g. fingerprint and passcode give 0x06.
     */
    public static long getUafValue(EnumSet<UserVerification> set) {
        // An empty set gives 0.
        long value = 0;
        for (UserVerification uv : set) {
            value |= uv.mValue;
        }
        return value;
    }
}
