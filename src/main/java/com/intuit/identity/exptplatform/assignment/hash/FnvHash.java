/*
 * Hashes an entity id, salt key and experiment string into a 64-bit value by concatenating them
 * and running 64-bit FNV-1a over the result; the nested FNVHash holds the loop and the standard
 * FNV offset basis and prime.
 */
package com.intuit.identity.exptplatform.assignment.hash;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;

public class FnvHash implements Hash {

    @Override
    public long hash(final EntityID entityId, final String saltKey, final String experiment) {
        String hashString = entityId.getID() + saltKey + experiment;
        return FNVHash.hash64(hashString);
    }

    /**
     * Class representing FNV HASH for a string
     * 
     * 
     */
    static final class FNVHash {
        private static final long FNV_64_INIT = 0xcbf29ce484222325L;
        private static final long FNV_64_PRIME = 0x100000001b3L;

        /**
         * Utility class
         */
        public FNVHash() {
        }

        /**
         * Get 64 bit FNV Hash
         * 
         * @param symbolString
         *            for evaluating hash
         * @return hashed value
         */
        public static long hash64(String symbolString) {
            final int len = symbolString.length();
            long hash = FNV_64_INIT;
            for (int i = 0; i < len; i++) {
                // XOR before multiply is the FNV-1a order; each UTF-16 char value is mixed in
                // whole rather than byte by byte, and an empty string returns FNV_64_INIT
                // unchanged.
                hash ^= symbolString.charAt(i);
                hash *= FNV_64_PRIME;
            }
            return hash;
        }
    }
}
