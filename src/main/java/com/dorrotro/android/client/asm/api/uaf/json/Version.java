/*
 * Comparable major.minor pair read from JSON; equality follows compareTo and hashing follows
 * toString, so versions that are equal hash alike.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.Logger;

public class Version implements Comparable<Version>
{
    public static final String TAG = Version.class.getSimpleName();

    @Expose
    public final Short major;
    @Expose
    public final Short minor;

    /**
     * Leaves both parts null for deserialization to fill; isValid reports whether it did.
     */
    public Version() {
        major = null;
        minor = null;
    }

    public Version( short major, short minor ) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals( Object other ) {
        return other instanceof Version && this.compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the "major.minor" string, so two versions that compare equal give the same hash.
        return toString().hashCode();
    }

    public boolean isValid() {
        if( major == null || minor == null ) {
            Logger.e(TAG, "Major or minor version is incorrect.");
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }

    /**
     * Compares major, or if equal, minor
     * @param other Other version to compare
     * @return 0 if equal, >0 if larger, <0 if smaller.
     */
    @Override
    public int compareTo( Version other ) {
        // Both parts must be non-null, which isValid checks. Differences are taken as ints, so
        // short values cannot overflow; 1.2 against 1.0 has equal majors and returns 2 - 0 = 2.
        return !major.equals(other.major) ?
                major - other.major : minor - other.minor;
    }
}
