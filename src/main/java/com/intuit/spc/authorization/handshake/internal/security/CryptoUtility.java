/*
 * Supplies the crypto steps for local data: PBKDF2 password keys, a random AES key wrapped by an
 * RSA pair held in the Android keystore, AES-GCM encryption, HMAC-SHA256 and an MD5 hex digest.
 * The passwordless path calls generateKeyPair first so the pair exists under KEY_ALIAS, then
 * generatePasswordlessAesKey and encryptPasswordlessAesKey to wrap that key's bytes. Later it
 * calls decryptPasswordlessAesKey and getPasswordlessAesKeyFromBytes to rebuild the key.
 * encryptData returns the IV beside the ciphertext, and the same IV must be given back to
 * decryptData. The class holds only constants; keys live in the keystore or with the caller.
 */
package com.intuit.spc.authorization.handshake.internal.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class CryptoUtility
{
    /**
     * Key length in bits for both derived and generated AES keys; 256 bits is the 32 bytes that
     * decryptPasswordlessAesKey reads back.
     */
    public static final int AES_KEY_SIZE = 256;
    /**
     * Iteration count fed to PBKDF2 by callers for new saves; each datastore keeps the count it was
     * written with, so data keyed with an older count still decrypts.
     */
    public static int secureKeyIterationCount() {return 10000;}
    /**
     * Gives 8 fresh random bytes on each call; the same salt and iteration count must reach
     * generateAesKeyForPassword again to derive the same key.
     */
    public static byte[] getRandomSalt()
    {
        byte[] salt = new byte[8];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(salt);

        return salt;
    }

    /**
     * Both wrap methods look up the RSA pair under this alias, so changing it leaves keys wrapped
     * earlier unable to be unwrapped.
     */
    private static final String KEY_ALIAS = "com.intuit.spc.authorization.key";
    private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * The RSA provider is picked by API level in both wrap methods: the OpenSSL one below M, and
     * the keystore workaround one from M on.
     */
    private static final String RSA_ANDROID_PRE_M_PROVIDER = "AndroidOpenSSL";
    private static final String RSA_ANDROID_M_PROVIDER = "AndroidKeyStoreBCWorkaround";
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String ALGORITHM_RSA = "RSA";
    private static final String ALGORITHM_AES = "AES";

    private static final String AES_CIPHER_CBC_MODE = "AES/CBC/PKCS7Padding";
    private static final String AES_CIPHER_GCM_MODE = "AES/GCM/NoPadding";

    public static SecretKey generateAesKeyForPassword(char[] passwordChars, byte[] salt, int iterationCount) throws NoSuchAlgorithmException, InvalidKeySpecException {

        PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChars, salt, iterationCount, AES_KEY_SIZE);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey key = keyFactory.generateSecret(pbeKeySpec);
        byte[] keyBytes = key.getEncoded();

        // The factory's key is labelled with the PBKDF2 algorithm, so its raw bytes are rewrapped
        // as an AES key.
        return new SecretKeySpec(keyBytes, ALGORITHM_AES);
    }

    public static KeyStore generateKeyPair(Context context) throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
        // The Android keystore has no file or password, so it is loaded with null before any
        // lookup.
        keyStore.load(null);

        // A pair is made only when the alias is missing, so repeat calls reuse it; the loaded
        // store is returned either way, with its certificate valid for 30 years from creation.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            // Create new key
            KeyPairGenerator keyPairGenerator;
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30);

            keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA, KEYSTORE_PROVIDER);
            keyPairGenerator.initialize(getKeyPairGeneratorSpec(context, start, end));
            // The returned pair is not kept, because the keystore provider stores it under the
            // alias set in the spec.
            keyPairGenerator.generateKeyPair();
        }
        return keyStore;
    }

    private static AlgorithmParameterSpec getKeyPairGeneratorSpec(Context context, Calendar start, Calendar end){
        return  new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEY_ALIAS)
                .setSubject(new X500Principal("CN="+KEY_ALIAS+", O=Intuit, OU=OII, C=US"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime()).setEndDate(end.getTime())
                .build();
    }

    public static SecretKey generatePasswordlessAesKey() throws NoSuchAlgorithmException {
        final KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM_AES);
        keyGen.init(AES_KEY_SIZE);
        return keyGen.generateKey();
    }

    public static SecretKey getPasswordlessAesKeyFromBytes(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, ALGORITHM_AES);
    }

    public static byte[] encryptPasswordlessAesKey(byte[] dataToEncrypt, KeyStore keyStore) throws IOException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, KeyStoreException {
        // Wrapping needs only the certificate's public key; no protection parameter is passed for
        // the entry.
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

        // Encrypt data with RSA public key
        Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM, Build.VERSION.SDK_INT<Build.VERSION_CODES.M ? RSA_ANDROID_PRE_M_PROVIDER : RSA_ANDROID_M_PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                baos, cipher);
        cipherOutputStream.write(dataToEncrypt);
        // Closing runs the cipher's final step, which writes the RSA block, so the buffer is empty
        // until then.
        cipherOutputStream.close();

        return baos.toByteArray();
    }

    public static byte[] decryptPasswordlessAesKey(byte[] encryptedData, KeyStore keyStore) throws IOException, InvalidKeyException, UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException {
        // try again after an exception
        KeyStore.PrivateKeyEntry privateKeyEntry;
        try {
            // If the repeated lookup fails as well, its exception goes to the caller.
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        } catch (UnrecoverableEntryException e) {
            // call again
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        }

        PrivateKey privateKey = privateKeyEntry.getPrivateKey();

        // Decrypt the key with the RSA private key
        Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM, Build.VERSION.SDK_INT<Build.VERSION_CODES.M ? RSA_ANDROID_PRE_M_PROVIDER : RSA_ANDROID_M_PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encryptedData), cipher);

        // 32 bytes matches a 256-bit AES key, and a single read fills this buffer.
        byte []  decryptedBytes = new byte[32];
        cipherInputStream.read(decryptedBytes);
        cipherInputStream.close();

        return decryptedBytes;
    }
    public static byte[] calculateHmacWithKey(SecretKey key, byte[] dataToCalculateHmacOn) throws NoSuchAlgorithmException, InvalidKeyException {
        // Produces a 32-byte tag using whatever SecretKey the caller supplies as the MAC key.
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        sha256_HMAC.init(key);

        return sha256_HMAC.doFinal(dataToCalculateHmacOn);
    }

    /**
     * Carries encryptData's output; both fields are needed to decrypt.
     */
    public static class EncryptionResult {
        public byte [] initializationVector;
        public byte[] encrypedData;
    }

    public static EncryptionResult encryptData(byte[] dataToEncrypt, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException {
        Cipher encryptionCipher = Cipher.getInstance(AES_CIPHER_GCM_MODE);
        // No IV is supplied, so the provider makes a fresh random one here, which is read back
        // from the cipher's parameters.
        encryptionCipher.init(Cipher.ENCRYPT_MODE,key);
        AlgorithmParameters params = encryptionCipher.getParameters();
        byte[] iv;

        // From API 26 (O) the IV is read through the GCM spec.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            iv = params.getParameterSpec(IvParameterSpec.class).getIV();
        } else {
            iv = params.getParameterSpec(GCMParameterSpec.class).getIV();
        }

        EncryptionResult encryptionResult = new EncryptionResult();
        encryptionResult.initializationVector = iv;
        // GCM appends an authentication tag, so with the usual 16-byte tag a 10-byte input gives
        // 26 bytes.
        encryptionResult.encrypedData = encryptionCipher.doFinal(dataToEncrypt);
        return  encryptionResult;
    }

    public static byte[] decryptData(byte[] dataToDecrypt, SecretKey key, byte[] iv) throws Exception {
        // Under GCM, a wrong key or IV or altered data makes doFinal throw instead of returning
        // bytes.
        return decryptDataInternal(dataToDecrypt, key, iv, AES_CIPHER_GCM_MODE);
    }

    // Decrypts data stored with AES CBC.
    @Deprecated()
    public static byte[] decryptDataInCBC(byte[] dataToDecrypt, SecretKey key, byte[] iv) throws Exception {
        return decryptDataInternal(dataToDecrypt, key, iv, AES_CIPHER_CBC_MODE);
    }

    /**
     * Both decrypt entry points come here and differ only in the transformation; an
     * IvParameterSpec is built from iv in either mode.
     */
    private static byte[] decryptDataInternal(byte[] dataToDecrypt, SecretKey key, byte[] iv, String cipherMode) throws Exception {
        Cipher c = Cipher.getInstance(cipherMode);
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        c.init(Cipher.DECRYPT_MODE, key, ivParams);
        return c.doFinal(dataToDecrypt);
    }


    /**
     * Hashes text's bytes in the platform default charset and returns 32 lowercase hex characters,
     * two per digest byte.
     */
    public static String computeMD5Hash(String text) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            byte[] messageDigestMD5 = messageDigest.digest();
            StringBuilder hexaString = new StringBuilder();
            for (byte aMessageDigestMD5 : messageDigestMD5) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff"; the loop pads
                // single digits, so 0x0a gives "0a".
                String h = Integer.toHexString(0xFF & aMessageDigestMD5);
                while (h.length() < 2)
                    h = "0" + h;
                hexaString.append(h);
            }
            return hexaString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, after the stack trace is printed.
        return "";
    }

}
