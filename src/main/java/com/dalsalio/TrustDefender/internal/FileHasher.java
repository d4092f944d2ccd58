package com.dalsalio.TrustDefender.internal;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

class FileHasher {
    private static final String logTag = Log2.makeTag(FileHasher.class);

    /**
     * Returns the MD5 hash of the given file
     * 
     * @param filename
     *            full path to the file to be hashed
     * @return the hex dump of the MD5 hash of the file or null if we weren't
     *         able to open/hash the file
     */
    private static String md5OfFile(@Nonnull String filename)
            throws InterruptedException {
        // an enabled provider supplies the hash instead of reading the file
        if (FileHashProvider.getInstance().enabled) {
            // The provider's result is returned as is, including null.
            return FileHashProvider.getInstance().hashFile(filename);
        }

        // Stays null on every failure path, so callers see null rather than an exception for
        // missing files or algorithms.
        String md5string = null;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return md5string;
        }

        InputStream is;
        try {
            is = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            return md5string;
        }

        // Reads in 8 KiB chunks so large packages are never loaded whole into memory.
        byte[] buffer = new byte[8192];
        try {
            int read;
            // Stops on -1 at end of file; a zero-length read also ends the loop.
            while (0 < (read = is.read(buffer))) {
                md5.update(buffer, 0, read);
            }
            byte[] md5bytes = md5.digest();
            // Signum 1 makes the digest a non-negative number so no minus sign appears.
            BigInteger bi = new BigInteger(1, md5bytes);
            // Left-pads to 32 hex digits, because toString drops leading zeros, e.g. a digest
            // starting 0x0a prints "0a..." only after padding.
            md5string = String.format("%32s", bi.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            // file couldn't be read
        } finally {
            // The stream is closed even when reading fails; close errors are ignored since the
            // hash is already computed or abandoned.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return md5string;
    }

    /**
     * Returns the MD5 hash of the application package
     * 
     * @param cc
     *            a valid context holder
     * @return the hex dump of the MD5 hash of the application package or null
     *         if we weren't able to open/hash the package
     */
    /* package */
    static String hashSourceDir(@Nonnull ContextHelper.ContextHolder cc)
            throws InterruptedException {
        String srcDir = ContextHelper.getSourceDir(cc);
        Log2.debug(logTag, "sourceDir: " + srcDir);
        // An invalid source directory yields null without touching the file system.
        if (MapFiller.isValid(srcDir)) {
            return md5OfFile(srcDir);
        } else {
            return null;
        }
    }
}
