/*
 * Hashes the entity id, salt key and experiment string by concatenating them, encoding with
 * getBytes and running the x64 128-bit MurmurHash3 with a fixed seed of 13, keeping only the
 * second 64-bit half. MurmurHash3 walks the key in 16-byte blocks read little-endian by
 * getLongLittleEndian, mixes the remaining 0 to 15 tail bytes, then finalizes both halves with
 * fmix64 and writes them into the caller's LongPair.
 */
package com.intuit.identity.exptplatform.assignment.hash;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;

/**
 * This is a wrapper to call murmurhash3
 * 
 * 
 */
public class MurmurHash implements Hash {

    @Override
    public long hash(EntityID entityId, String saltKey, String experiment) {
        final String key = entityId.getID() + saltKey + experiment;
        final byte[] convertedKey = key.getBytes();
        final int wordLength = convertedKey.length;
        final int seed = 13;
        MurmurHash3.LongPair hash = new MurmurHash3.LongPair();
        MurmurHash3.murmurhash3_x64_128(convertedKey, 0, wordLength, seed, hash);
        // The result is val2 alone; val1 still shapes it through the cross-additions at the end of
        // finalization.
        return hash.val2;
    }

    /**
     * The x64 128-bit variant of MurmurHash3.
     */
    static final class MurmurHash3 {

        /**
         * GetLongLittleEndian.
         * 
         * @param buf
         *            input
         * @param offset
         *            offset
         * @return long result
         */
        public static final long getLongLittleEndian(byte[] buf, int offset) {
            // Assembles eight bytes with buf[offset] as the least significant; the top byte needs
            // no mask because its sign-extended bits are shifted out, while every lower byte is
            // masked with 0xffL so a negative byte does not set the bits above it.
            return ((long) buf[offset + 7] << 56) // no mask needed
                    | ((buf[offset + 6] & 0xffL) << 48)
                    | ((buf[offset + 5] & 0xffL) << 40)
                    | ((buf[offset + 4] & 0xffL) << 32)
                    | ((buf[offset + 3] & 0xffL) << 24)
                    | ((buf[offset + 2] & 0xffL) << 16)
                    | ((buf[offset + 1] & 0xffL) << 8)
                    | ((buf[offset] & 0xffL)); // no shift needed
        }

        /**
         * Murmurhash3_x64_128.
         * 
         * @param key
         *            A value
         * @param offset
         *            Starting offset
         * @param length
         *            Number of bytes starting at offset
         * @param seed
         *            seed
         * @param out
         *            pair that receives the two 64-bit halves of the hash
         */
        public static void murmurhash3_x64_128(final byte[] key,
                final int offset, final int length, final int seed,
                final LongPair out) {
            final long c1 = 0x87c37b91114253d5L;
            final long c2 = 0x4cf5ad432745937fL;

            // Both halves start from the seed taken as an unsigned 32-bit value, so a negative
            // seed would not fill the upper 32 bits.
            long h1 = seed & 0x00000000FFFFFFFFL;
            long h2 = seed & 0x00000000FFFFFFFFL;

            // Clearing the low four bits of length gives the bytes covered by whole 16-byte
            // blocks; for length 21 this is 16, leaving a 5-byte tail.
            final int roundedEnd = offset + (length & 0xFFFFFFF0); // round down to 16 bytes

            // Each block mixes its first 8 bytes into h1 and the next 8 into h2, and each half is
            // then added into the other so the two stay interdependent.
            for (int i = offset; i < roundedEnd; i += 16) {
                long k1 = getLongLittleEndian(key, i);
                long k2 = getLongLittleEndian(key, i + 8);
                k1 *= c1;
                k1 = Long.rotateLeft(k1, 31);
                k1 *= c2;
                h1 ^= k1;

                h1 = Long.rotateLeft(h1, 27);
                h1 += h2;
                h1 = h1 * 5 + 0x52dce729;

                k2 *= c2;
                k2 = Long.rotateLeft(k2, 33);
                k2 *= c1;
                h2 ^= k2;

                h2 = Long.rotateLeft(h2, 31);
                h2 += h1;
                h2 = h2 * 5 + 0x38495ab5;
            }

            long k1 = 0;
            long k2 = 0;

            // Cases fall through with no break: a tail of n bytes enters at case n and collects
            // every lower byte too. With a 5-byte tail, bytes roundedEnd+4 down to roundedEnd fill
            // k1 and k2 stays 0; tails of 9 or more also fill k2 from byte 8 onward and mix it
            // into h2 before continuing into k1.
            switch (length & 15) {
            case 15:
                k2 ^= ((long) key[roundedEnd + 14] & 0xff) << 48;
            case 14:
                k2 ^= ((long) key[roundedEnd + 13] & 0xff) << 40;
            case 13:
                k2 ^= ((long) key[roundedEnd + 12] & 0xff) << 32;
            case 12:
                k2 ^= ((long) key[roundedEnd + 11] & 0xff) << 24;
            case 11:
                k2 ^= ((long) key[roundedEnd + 10] & 0xff) << 16;
            case 10:
                k2 ^= ((long) key[roundedEnd + 9] & 0xff) << 8;
            case 9:
                k2 ^= ((long) key[roundedEnd + 8] & 0xff) << 0;
                k2 *= c2;
                k2 = Long.rotateLeft(k2, 33);
                k2 *= c1;
                h2 ^= k2;

            case 8:
                k1 ^= ((long) key[roundedEnd + 7] & 0xff) << 56;
            case 7:
                k1 ^= ((long) key[roundedEnd + 6] & 0xff) << 48;
            case 6:
                k1 ^= ((long) key[roundedEnd + 5] & 0xff) << 40;
            case 5:
                k1 ^= ((long) key[roundedEnd + 4] & 0xff) << 32;
            case 4:
                k1 ^= ((long) key[roundedEnd + 3] & 0xff) << 24;
            case 3:
                k1 ^= ((long) key[roundedEnd + 2] & 0xff) << 16;
            case 2:
                k1 ^= ((long) key[roundedEnd + 1] & 0xff) << 8;
            case 1:
                k1 ^= ((long) key[roundedEnd] & 0xff) << 0;
                k1 *= c1;
                k1 = Long.rotateLeft(k1, 31);
                k1 *= c2;
                h1 ^= k1;
            }

            // ----------
            // finalization

            h1 ^= length;
            // Mixing the length into h1 and h2 separates keys that differ only by trailing zero
            // bytes, which the zero-padded tail words alone would not.
            h2 ^= length;

            h1 += h2;
            h2 += h1;

            // fmix64 spreads every input bit across its output; the cross-additions around it make
            // each final half depend on both.
            h1 = fmix64(h1);
            h2 = fmix64(h2);

            h1 += h2;
            h2 += h1;

            out.val1 = h1;
            out.val2 = h2;
        }

        /**
         * Finalization mix of shifts and multiplies; an input of zero maps to zero.
         */
        public static final long fmix64(long k) {
            k ^= k >>> 33;
            k *= 0xff51afd7ed558ccdL;
            k ^= k >>> 33;
            k *= 0xc4ceb9fe1a85ec53L;
            k ^= k >>> 33;
            return k;
        }

        /**
         * Class representing MurMur Hash 128.
         *
         */
        public static final class LongPair {
            /**
             * First 64 bits of the hash.
             */
            public long val1;
            /**
             * Second 64 bits of the hash.
             */
            public long val2;
        }

    }

}
