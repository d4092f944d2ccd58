/*
 * Maps each algorithm name a HashConfig can carry to one shared Hash instance, created once when
 * the enum loads.
 */
package com.intuit.identity.exptplatform.assignment.hash;

/**
 * Hash functions a HashConfig can name.
 */
public enum HashingAlgorithm {
    MD5(new MD5HashImpl()),
    MURMUR(new MurmurHash()),
    FNV(new FnvHash());

    private final Hash hasher;

    HashingAlgorithm(Hash hasher) {
        this.hasher = hasher;
    }

    public Hash getHasher() {
        return hasher;
    }
}
