// Stand-in (fido part) for the device's AndroidKeyStore: a software JCA provider of the same name, with key pairs
// (EC, RSA) and AES keys kept in memory, plus its companion cipher provider. install() registers them; the Robolectric host has none.
package standin.fido;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SoftwareKeyStoreProvider extends Provider {
    /**
     * Taking the platform provider's name lets KeyStore.getInstance("AndroidKeyStore") work
     * unchanged, but keys live only in the static ENTRIES map and vanish when the JVM exits,
     * unlike the device store, which keeps them across app restarts.
     */
    public static final String NAME = "AndroidKeyStore";

    /** One stored entry: a key pair (with its certificate) or a secret key. */
    public static class Entry {
        public final PrivateKey privateKey;
        public final PublicKey publicKey;
        public final SecretKey secretKey;
        public final Date created = new Date();

        Entry(KeyPair pair) {
            privateKey = pair.getPrivate();
            publicKey = pair.getPublic();
            secretKey = null;
        }

        Entry(SecretKey key) {
            privateKey = null;
            publicKey = null;
            secretKey = key;
        }
    }

    /** The keys of the simulated device; survives across KeyStore instances like the real store. */
    public static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    public SoftwareKeyStoreProvider() {
        super(NAME, 1.0, "Software stand-in for the Android KeyStore");
        put("KeyStore." + NAME, SoftKeyStore.class.getName());
        put("KeyPairGenerator.EC", SoftKeyPairGenerator.EC.class.getName());
        put("KeyPairGenerator.RSA", SoftKeyPairGenerator.RSA.class.getName());
        put("KeyGenerator.AES", SoftKeyGenerator.class.getName());
        put("Signature.SHA256withECDSA", InvalidatedKeySignature.class.getName());
        put("Signature.SHA256withRSA", InvalidatedKeySignature.class.getName());
    }

    /**
     * Makes the key of the alias permanently invalid, as the platform does when the enrolled
     * biometrics or the screen lock change: signing with it fails with KeyPermanentlyInvalidatedException.
     */
    public static void invalidate(String alias) {
        Entry e = ENTRIES.get(alias);
        if (e != null && e.privateKey != null) {
            ENTRIES.put(alias, new Entry(new KeyPair(e.publicKey, new InvalidatedKey(e.privateKey.getAlgorithm()))));
        }
    }

    /** A private key the platform has invalidated. */
    public static class InvalidatedKey implements PrivateKey {
        private final String algorithm;

        InvalidatedKey(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public String getAlgorithm() {
            return algorithm;
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    /** Takes only invalidated keys, and refuses them as the platform does. */
    public static class InvalidatedKeySignature extends java.security.SignatureSpi {
        @Override
        protected void engineInitVerify(PublicKey publicKey) throws java.security.InvalidKeyException {
            throw new java.security.InvalidKeyException("verification is not offered");
        }

        @Override
        protected void engineInitSign(PrivateKey privateKey) throws java.security.InvalidKeyException {
            if (privateKey instanceof InvalidatedKey) {
                throw new android.security.keystore.KeyPermanentlyInvalidatedException();
            }
            throw new java.security.InvalidKeyException("not a key of this store");
        }

        @Override
        protected void engineUpdate(byte b) {
            throw new IllegalStateException();
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) {
            throw new IllegalStateException();
        }

        @Override
        protected byte[] engineSign() {
            throw new IllegalStateException();
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) {
            throw new IllegalStateException();
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            return null;
        }
    }

    /** Registers the provider (and the platform's companion cipher provider) once. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new SoftwareKeyStoreProvider());
        }
        if (Security.getProvider(BCWorkaround.NAME) == null) {
            Security.addProvider(new BCWorkaround());
        }
    }

    /**
     * The platform provider that encrypts with the public keys of the store
     * ("AndroidKeyStoreBCWorkaround"); here the RSA cipher of the JDK.
     */
    public static class BCWorkaround extends Provider {
        public static final String NAME = "AndroidKeyStoreBCWorkaround";

        public BCWorkaround() {
            super(NAME, 1.0, "Software stand-in for the Android KeyStore cipher provider");
            put("Cipher.RSA/ECB/PKCS1Padding", RsaCipher.class.getName());
        }
    }

    public static class RsaCipher extends javax.crypto.CipherSpi {
        private final javax.crypto.Cipher cipher;

        public RsaCipher() throws java.security.GeneralSecurityException {
            cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return cipher.getIV(); }
        @Override protected java.security.AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, java.security.AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException {
            return cipher.update(input, offset, len, output, outOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return input == null ? cipher.doFinal() : cipher.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return input == null ? cipher.doFinal(output, outOffset) : cipher.doFinal(input, offset, len, output, outOffset);
        }
    }

    /** Forgets every key, as after the user wipes the device credentials. */
    public static void clearKeys() {
        ENTRIES.clear();
    }

    /** A certificate that only carries the public key, as the real store's self-signed one does. */
    public static class SoftCertificate extends Certificate {
        private final PublicKey publicKey;

        public SoftCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Gives the bare encoded public key rather than a DER certificate, so, unlike a
            // certificate from the device store, it cannot be parsed as X.509.
            return publicKey.getEncoded();
        }

        /**
         * Accepts any key without checking a signature, whereas verify on a real certificate
         * throws when the signature does not match.
         */
        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "SoftCertificate(" + publicKey.getAlgorithm() + ")";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static class SoftKeyStore extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            if (e == null) {
                return null;
            }
            return e.privateKey != null ? e.privateKey : e.secretKey;
        }

        @Override
        public java.security.KeyStore.Entry engineGetEntry(String alias, java.security.KeyStore.ProtectionParameter protection) {
            Entry e = ENTRIES.get(alias);
            if (e == null) {
                return null;
            }
            if (e.secretKey != null) {
                return new java.security.KeyStore.SecretKeyEntry(e.secretKey);
            }
            return new java.security.KeyStore.PrivateKeyEntry(e.privateKey, engineGetCertificateChain(alias));
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[]{c};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.publicKey == null ? null : new SoftCertificate(e.publicKey);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // A private key given without a certificate chain, or any other kind of key, is
            // silently dropped here; the Android KeyStore throws KeyStoreException for a private
            // key without a chain.
            if (key instanceof SecretKey) {
                ENTRIES.put(alias, new Entry((SecretKey) key));
            } else if (key instanceof PrivateKey && chain != null && chain.length > 0) {
                ENTRIES.put(alias, new Entry(new KeyPair(chain[0].getPublicKey(), (PrivateKey) key)));
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // The Android KeyStore accepts trusted-certificate entries; this stub refuses them,
            // which is why engineIsCertificateEntry can answer false.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Always null, while the Android KeyStore returns the alias whose certificate matches.
            return null;
        }

        /**
         * Does nothing here; the Android KeyStore throws UnsupportedOperationException because it
         * cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Ignores a non-null stream, which the Android KeyStore rejects with
         * IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Generates with the platform's software provider and stores the pair under the spec's alias. */
    public abstract static class SoftKeyPairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private String alias;
        private AlgorithmParameterSpec keyParameters;

        SoftKeyPairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only the alias and the algorithm parameter spec are read; purposes, digests and
            // user-authentication settings are ignored, whereas the Android KeyStore enforces them
            // when the key is used.
            if (params instanceof KeyGenParameterSpec) {
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
                keyParameters = ((KeyGenParameterSpec) params).getAlgorithmParameterSpec();
            } else if (params instanceof android.security.KeyPairGeneratorSpec) {
                alias = ((android.security.KeyPairGeneratorSpec) params).getKeystoreAlias();
                keyParameters = ((android.security.KeyPairGeneratorSpec) params).getAlgorithmParameterSpec();
            } else {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = null;
                // Uses the first other provider offering the algorithm, so the private key is an
                // ordinary software key whose getEncoded returns its bytes; Android KeyStore
                // private keys are not exportable and return null there.
                for (Provider p : Security.getProviders("KeyPairGenerator." + algorithm)) {
                    if (!NAME.equals(p.getName())) {
                        generator = KeyPairGenerator.getInstance(algorithm, p);
                        break;
                    }
                }
                AlgorithmParameterSpec parameters = keyParameters;
                if (parameters != null) {
                    generator.initialize(parameters);
                } else {
                    generator.initialize("EC".equals(algorithm) ? new java.security.spec.ECGenParameterSpec("secp256r1")
                            : new java.security.spec.RSAKeyGenParameterSpec(2048, java.security.spec.RSAKeyGenParameterSpec.F4));
                }
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new Entry(pair));
                return pair;
            } catch (Exception e) {
                throw new java.security.ProviderException("Key generation failed", e);
            }
        }

        public static class EC extends SoftKeyPairGenerator {
            public EC() {
                super("EC");
            }
        }

        public static class RSA extends SoftKeyPairGenerator {
            public RSA() {
                super("RSA");
            }
        }
    }

    public static class SoftKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private final SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            int bits = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
            byte[] key = new byte[bits / 8];
            random.nextBytes(key);
            // A plain SecretKeySpec, so getEncoded returns the key bytes, while Android KeyStore
            // AES keys return null; the spec's purposes and block modes are not enforced either.
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(secretKey));
            return secretKey;
        }
    }
}
