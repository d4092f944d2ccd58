/*
 * Hashes the entity id, salt key and experiment string with MD5 and folds the 16-byte digest into
 * one long: getLong reads each 8-byte half big-endian and hash XORs the two halves.
 */
package com.intuit.identity.exptplatform.assignment.hash;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.security.MessageDigest;

/**
 * Implementing MD5 hash for symbol. XORs the first 8 bytes of the digest
 * with the next 8 bytes
 * 
 * 
 */
public class MD5HashImpl implements Hash {

    @Override
    public long hash(EntityID entityId, String saltKey, String experiment) {
        long firstPart = 0;
        long secondPart = 0;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // Feeding the three byte arrays in turn gives the same digest as hashing their
            // concatenation.
            messageDigest.update(entityId.getID().getBytes());
            messageDigest.update(saltKey.getBytes());
            messageDigest.update(experiment.getBytes());
            byte[] expHashBytes = messageDigest.digest();
            firstPart = getLong(expHashBytes, 0);
            secondPart = getLong(expHashBytes, 8);
        } catch (Exception e) {
            // Any failure in the try, a null id, salt or experiment included, surfaces as an
            // IXPException, which hash throws without declaring it.
            throw new IXPException(
                    "event=ALERT, message=MD5_HASH_EXCEPTION, exception={}", e);
        }
        return firstPart ^ secondPart;
    }

    private static final long getLong(byte[] b, int offset) {
        long rv = 0;
        for (int i = 0; i < 8; i++) {
            rv <<= 8;
            // Masking with 0xff stops a negative byte sign-extending over bits already shifted in;
            // bytes 01 through 08 give 0x0102030405060708.
            rv = rv | (b[offset + i] & 0x000000ff);
        }
        return rv;
    }

}
