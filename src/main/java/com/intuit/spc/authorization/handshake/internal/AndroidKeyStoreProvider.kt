package com.intuit.spc.authorization.handshake.internal

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.security.CryptoUtility
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException

/**
 * Returns the keystore produced by key pair generation.
 *
 * @property context android context
 */
class AndroidKeyStoreProvider(private val context: Context): com.intuit.spc.authorization.handshake.internal.KeyStoreProvider {
    /**
     * Returns the keystore produced by key pair generation.
     */
    @Throws(IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, CertificateException::class)
    override fun getKeyStore(): KeyStore {
        // Every call generates a new key pair rather than returning a cached store, so callers
        // should hold on to the result.
        return CryptoUtility.generateKeyPair(context)
    }
}
