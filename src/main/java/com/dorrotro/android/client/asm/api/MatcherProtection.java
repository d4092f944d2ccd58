/*
 * Ties each matcher protection type to its UAF registry value as a short, which getUafValue
 * returns. For example, MATCHER_PROTECTION_TEE gives 0x02.
 */
package com.dorrotro.android.client.asm.api;

/**
 * UAF matcher protection types with their registry values.
 */
public enum MatcherProtection {
    MATCHER_PROTECTION_SOFTWARE((short) 0x01),
    MATCHER_PROTECTION_TEE((short) 0x02),
    MATCHER_PROTECTION_ON_CHIP((short) 0x04);

    public final short mValue;

    MatcherProtection(short value) {
        mValue = value;
    }

    public short getUafValue() {
        return mValue;
    }
}
