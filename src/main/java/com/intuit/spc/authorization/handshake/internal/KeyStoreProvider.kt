package com.intuit.spc.authorization.handshake.internal

import java.security.KeyStore

interface KeyStoreProvider {
    fun getKeyStore(): KeyStore
}
