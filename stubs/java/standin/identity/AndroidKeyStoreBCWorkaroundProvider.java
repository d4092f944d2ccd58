// Stand-in for the device's "AndroidKeyStoreBCWorkaround" JCA provider (RSA cipher over AndroidKeyStore keys); sign-in part.
// The Robolectric host has no such provider; with the software AndroidKeyStore stand-in (standin.fido) the keys are plain
// JDK keys, so this provider's RSA cipher hands the work to the JDK's own.
package standin.identity;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class AndroidKeyStoreBCWorkaroundProvider extends Provider {
    public static final String NAME = "AndroidKeyStoreBCWorkaround";

    public AndroidKeyStoreBCWorkaroundProvider() {
        super(NAME, 1.0, "Stand-in for the AndroidKeyStore RSA cipher");
        put("Cipher.RSA/ECB/PKCS1Padding", RsaPkcs1Cipher.class.getName());
    }

    /** Registers the provider once. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreBCWorkaroundProvider());
        }
    }

    /** RSA/ECB/PKCS1Padding done by the first other provider that has it. */
    public static class RsaPkcs1Cipher extends CipherSpi {
        private final Cipher delegate;

        public RsaPkcs1Cipher() {
            Cipher found = null;
            for (Provider provider : Security.getProviders("Cipher.RSA")) {
                if (!NAME.equals(provider.getName())) {
                    try {
                        found = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
                        break;
                    } catch (GeneralSecurityException e) {
                        // try the next provider
                    }
                }
            }
            if (found == null) {
                throw new ProviderException("No RSA cipher available");
            }
            delegate = found;
        }

        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        }

        @Override
        protected int engineGetBlockSize() {
            return delegate.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return delegate.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return delegate.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return delegate.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            delegate.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            delegate.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            delegate.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return delegate.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return delegate.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return input == null ? delegate.doFinal() : delegate.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return input == null ? delegate.doFinal(output, outputOffset) : delegate.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
